package storage

import android.content.SharedPreferences

/**
 * Where the other versions' classes keep small values: one preferences file ("storage").
 */
class StorageConfig(val fileName: String)

class StorageService(val preferences: SharedPreferences)

class StorageCache(val service: StorageService)

class StorageRepository(val cache: StorageCache)
