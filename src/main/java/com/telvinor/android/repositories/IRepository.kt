package com.telvinor.android.repositories

/**
 * In-memory store of a repository, keyed by id. Only [add] must be implemented; the other
 * operations do nothing unless a repository overrides them.
 */
interface IRepository<T> {
    fun add(id: String, entity: T)
    fun add(entity: T) {}
    fun update(id: String, entity: T) {}
    fun update(entity: T) {}
    fun remove(id: String) {}
    fun remove(entity: T) {}
}
