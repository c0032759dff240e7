// Stand-in for the short-drama SDK: the content requests, answered from the catalog.
package com.bytedance.sdk.djx

import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers

interface IDJXService {

    interface IDJXCallback<T> {
        fun onSuccess(data: T?, others: DJXOthers?)

        fun onError(error: DJXError)
    }

    /** Pages start at 1; keepOrder false gives the catalog in this start's shuffled order. */
    fun requestAllDrama(page: Int, count: Int, keepOrder: Boolean, callback: IDJXCallback<List<DJXDrama>>)

    fun requestDramaCategoryList(callback: IDJXCallback<List<String>>)

    /** order 0: catalog order, 1: newest (highest id) first. */
    fun requestDramaByCategory(category: String, page: Int, count: Int, order: Int, callback: IDJXCallback<List<DJXDrama>>)

    /** Exact: the whole title; fuzzy: any title containing the query. */
    fun searchDrama(query: String, isFuzzy: Boolean, page: Int, count: Int, callback: IDJXCallback<List<DJXDrama>>)
}
