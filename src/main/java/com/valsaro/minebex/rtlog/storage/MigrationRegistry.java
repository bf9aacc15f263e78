/*
 * Supplies the schema migrations that EventDbHelper.runMigrations filters by version on upgrade;
 * each pairs a target version with the SQL to run.
 */
package com.valsaro.minebex.rtlog.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry for database migrations.
 *
 * Each migration contains the version number and SQL statements to execute.
 * Migrations with version > oldVersion and <= newVersion are executed on upgrade.
 */
class MigrationRegistry {

    private MigrationRegistry() {
    }

    /**
     * Get all migrations that should be applied.
     */
    static List<Migration> getMigrations() {
        // Returns a new, empty list on each call, so an upgrade runs no migration statements.
        return new ArrayList<>();
    }

    /**
     * Represents a database migration.
     */
    static class Migration {
        private final int version;
        private final String[] sqlStatements;

        Migration(int version, String[] sqlStatements) {
            this.version = version;
            // The array is kept as passed, without a copy.
            this.sqlStatements = sqlStatements;
        }

        int getVersion() {
            return version;
        }

        String[] getSqlStatements() {
            return sqlStatements;
        }
    }
}
