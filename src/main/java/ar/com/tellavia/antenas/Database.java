/*
 * Abstract database exposing one DAO accessor, implemented by Database_Impl.
 */
package ar.com.tellavia.antenas;

import app.AntenaConfigDao;

import datos.BaseDeDatos;

public abstract class Database extends BaseDeDatos {
	public abstract AntenaConfigDao antenaConfigDao();
}
