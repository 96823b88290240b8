/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.provider.db;

import com.rsa.certj.DatabaseService;
import com.rsa.certj.Provider;

/** A database provider held in memory. */
public class MemoryDB extends Provider {
    private final DatabaseService database = new DatabaseService();

    public MemoryDB(String name) {
        super(name);
    }

    public DatabaseService database() {
        return database;
    }
}
