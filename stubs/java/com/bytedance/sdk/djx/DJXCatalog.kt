// Stand-in for the short-drama SDK: the content server's catalog, read from djx/catalog.json on
// the class path, and the requests that page, order, filter and search it.
package com.bytedance.sdk.djx

import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import com.google.gson.Gson
import kotlin.random.Random

internal class DJXCatalog(val dramas: List<DJXDrama>, val episodeSeconds: Int) {

    /** One shuffled order per start, so the pages of one start do not overlap. */
    val shuffled: List<DJXDrama> = dramas.shuffled(Random(System.nanoTime()))

    fun find(id: Long): DJXDrama? = dramas.firstOrNull { it.id == id }

    private class CatalogFile(val episodeSeconds: Int = 60, val dramas: List<DJXDrama> = emptyList())

    companion object {
        fun load(): DJXCatalog {
            val stream = DJXCatalog::class.java.classLoader!!.getResourceAsStream("djx/catalog.json")
                ?: error("djx/catalog.json is not on the class path")
            val file = stream.reader(Charsets.UTF_8).use { Gson().fromJson(it, CatalogFile::class.java) }
            return DJXCatalog(file.dramas, file.episodeSeconds)
        }
    }
}

internal object DJXCatalogService : IDJXService {

    private fun catalog(callback: IDJXService.IDJXCallback<*>): DJXCatalog? {
        val catalog = DJXSdk.catalog
        if (catalog == null) callback.onError(DJXError(DJXError.NOT_STARTED, "DJXSdk has not started"))
        return catalog
    }

    private fun page(list: List<DJXDrama>, page: Int, count: Int, callback: IDJXService.IDJXCallback<List<DJXDrama>>) {
        if (page < 1 || count < 1) {
            callback.onError(DJXError(DJXError.BAD_REQUEST, "page and count start at 1"))
            return
        }
        val from = (page - 1).toLong() * count
        val items = if (from >= list.size) emptyList() else list.subList(from.toInt(), minOf(list.size.toLong(), from + count).toInt())
        callback.onSuccess(items.map { it.copy() }, DJXOthers())
    }

    override fun requestAllDrama(page: Int, count: Int, keepOrder: Boolean, callback: IDJXService.IDJXCallback<List<DJXDrama>>) {
        val catalog = catalog(callback) ?: return
        page(if (keepOrder) catalog.dramas else catalog.shuffled, page, count, callback)
    }

    override fun requestDramaCategoryList(callback: IDJXService.IDJXCallback<List<String>>) {
        val catalog = catalog(callback) ?: return
        callback.onSuccess(catalog.dramas.map { it.type }.distinct(), DJXOthers())
    }

    override fun requestDramaByCategory(category: String, page: Int, count: Int, order: Int, callback: IDJXService.IDJXCallback<List<DJXDrama>>) {
        val catalog = catalog(callback) ?: return
        if (category.isBlank() || order !in 0..1) {
            callback.onError(DJXError(DJXError.BAD_REQUEST, "category must be given and order be 0 or 1"))
            return
        }
        val matching = catalog.dramas.filter { it.type == category }
        page(if (order == 1) matching.sortedByDescending { it.id } else matching, page, count, callback)
    }

    override fun searchDrama(query: String, isFuzzy: Boolean, page: Int, count: Int, callback: IDJXService.IDJXCallback<List<DJXDrama>>) {
        val catalog = catalog(callback) ?: return
        val text = query.trim()
        if (text.isEmpty()) {
            callback.onError(DJXError(DJXError.BAD_REQUEST, "empty query"))
            return
        }
        val found = catalog.dramas.filter { if (isFuzzy) it.title.contains(text, ignoreCase = true) else it.title == text }
        page(found, page, count, callback)
    }
}
