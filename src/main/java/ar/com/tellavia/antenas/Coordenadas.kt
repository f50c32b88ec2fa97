/*
 * A latitude and longitude in degrees, compared by value.
 */
package ar.com.tellavia.antenas

data class Coordenadas(val latitude: Double, val longitude: Double)
