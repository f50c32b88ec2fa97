/*
 * Implements Database. It builds the open helper from the supplied config, tracks a single table,
 * declares no auto-migrations and creates its one DAO lazily.
 */
package ar.com.tellavia.antenas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.AntenaConfigDao;
import app.AntenaConfigDaoImpl;

import datos.DbConfig;
import datos.OpenCallback;
import datos.Tracker;

import helpers.OpenDelegate;

import sqlconfig.HelperConfigs;

import sqlhelper.HelperConfig;
import sqlhelper.OpenHelper;

public final class Database_Impl extends Database {

    /**
     * Volatile so that the unlocked fast path in antenaConfigDao sees a fully constructed DAO.
     */
    public volatile AntenaConfigDaoImpl _antenaConfigDao;

    @Override
    public final OpenHelper createOpenHelper(DbConfig config) {
        // The callback carries the delegate and two fixed hash strings. The helper config gets the
        // database name and this callback, and then config.factory builds the helper.
        OpenCallback _openCallback = new OpenCallback(config, new OpenDelegate(this, 1, 2),
                "48f1d19c9fa02e0aae2a34e235c22ed2", "6cb711a483e47b759684c7eb1a826834");
        final HelperConfig _sqliteConfigBuilder = HelperConfigs.builder(config.context);
        _sqliteConfigBuilder.name = config.name;
        _sqliteConfigBuilder.callback = _openCallback;
        return config.factory.create(_sqliteConfigBuilder.build());
    }

    @Override
    public final Tracker createTracker() {
        HashMap tableMap = new HashMap(0);
        HashMap viewMap = new HashMap(0);
        // The tracker watches only the AntenaConfig table and gets empty table and view maps.
        return new Tracker(this, tableMap, viewMap, "AntenaConfig");
    }

    @Override
    public final List autoMigrations(LinkedHashMap map) {
        // Each call returns a new empty list, because there are no auto-migrations.
        return new ArrayList();
    }

    @Override
    public final Set autoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public final Map requiredConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // The DAO is registered with an empty converter list.
        _typeConvertersMap.put(AntenaConfigDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final AntenaConfigDao antenaConfigDao() {
        // The lock is taken only while the DAO is still null. The recheck inside it ensures racing
        // threads share one instance.
        if (_antenaConfigDao != null) {
            return _antenaConfigDao;
        } else {
            synchronized(this) {
                if(_antenaConfigDao == null) {
                    _antenaConfigDao = new AntenaConfigDaoImpl(this);
                }
                return _antenaConfigDao;
            }
        }
    }
}
