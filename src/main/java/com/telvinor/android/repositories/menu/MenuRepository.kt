/*
 * Serves menus keyed by restaurant id, answering from an in-memory map before going to the
 * network. On a miss, get picks the fallback source or the API source by the useFallback flag. It
 * stores any 200 response that has a body, so later calls for that id skip the network. The map
 * lives only as long as this instance, and add, update and remove edit it directly.
 */
package com.telvinor.android.repositories.menu

import com.telvinor.android.repositories.IRepository
import com.telvinor.android.repositories.IRepositoryRequest
import com.telvinor.android.repositories.menu.datasources.MenuApiDataSource
import com.telvinor.android.repositories.menu.datasources.MenuParameters
import com.telvinor.android.repositories.menu.datasources.MenuRemoteDataSource
import com.telvinor.android.repositories.menu.model.Menu
import com.telvinor.android.repositories.service.RequestResponse
import rx.Observable

class MenuRepository(
    private val remoteDataSource: MenuRemoteDataSource,
    private val apiDataSource: MenuApiDataSource
) : IRepository<Menu>, IRepositoryRequest<MenuParameters, Menu> {

    /**
     * Keyed by restaurantId and never expires, so a cached menu keeps being returned until remove
     * is called for its id.
     */
    private val session = mutableMapOf<String, Menu>()

    val size: Int
        get() = session.size

    override fun get(args: MenuParameters): Observable<RequestResponse<Menu>> {
        return if (session.containsKey(args.restaurantId)) {
            // A cache hit always reports 200, whatever code the menu was first fetched with.
            Observable.just(RequestResponse(200, session[args.restaurantId]))
        } else if (args.useFallback) {
            remoteDataSource.request(args)
                .doOnNext {
                    // Only successful responses with a body are cached; other responses still pass
                    // downstream but leave the map unchanged, so the next call for that id goes to
                    // the network again.
                    if (it.statusCode == 200 && it.successBody != null) {
                        add(args.restaurantId, it.successBody)
                    }
                }
        } else {
            apiDataSource.request(args)
                .doOnNext {
                    if (it.statusCode == 200 && it.successBody != null) {
                        add(args.restaurantId, it.successBody)
                    }
                }
        }
    }

    override fun add(id: String, entity: Menu) {
        session[id] = entity
    }

    override fun update(id: String, entity: Menu) {
        // Unlike add, update never inserts a missing id; it only prints a message.
        if (session.containsKey(id)) {
            session[id] = entity
        } else {
            println("$id doesn't exists")
        }
    }

    override fun remove(id: String) {
        session.remove(id)
    }

}
