// Stand-in for androidx.tv (tv-foundation), which is not served here: only the members this app
// calls, built on Compose foundation's LazyColumn and LazyListState.
package androidx.tv.foundation.lazy.list

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.tv.foundation.ExperimentalTvFoundationApi

/** Scroll state of a [TvLazyColumn]; it can be made outside composition. */
class TvLazyListState(firstVisibleItemIndex: Int = 0) {
    internal val listState = LazyListState(firstVisibleItemIndex)
}

/** Receiver of the item lambdas. */
interface TvLazyListItemScope

private object ItemScope : TvLazyListItemScope

/** Receiver of the [TvLazyColumn] content lambda. */
class TvLazyListScope internal constructor(private val scope: LazyListScope) {
    fun item(content: @Composable TvLazyListItemScope.() -> Unit) {
        scope.item { ItemScope.content() }
    }

    fun items(
        count: Int,
        key: ((index: Int) -> Any)? = null,
        contentType: (index: Int) -> Any? = { null },
        itemContent: @Composable TvLazyListItemScope.(index: Int) -> Unit
    ) {
        scope.items(count, key, contentType) { ItemScope.itemContent(it) }
    }

    /** An item that stays pinned at the top while the items after it scroll. */
    @ExperimentalTvFoundationApi
    @OptIn(ExperimentalFoundationApi::class)
    fun stickyHeader(content: @Composable TvLazyListItemScope.() -> Unit) {
        scope.stickyHeader { ItemScope.content() }
    }
}

@Composable
fun TvLazyColumn(
    modifier: Modifier = Modifier,
    state: TvLazyListState = remember { TvLazyListState() },
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    content: TvLazyListScope.() -> Unit
) {
    // This is a plain LazyColumn with no pivot offsets, so moving focus scrolls by Compose's
    // default bring-into-view rather than to a fixed pivot as the real TvLazyColumn does.
    LazyColumn(modifier = modifier, state = state.listState, verticalArrangement = verticalArrangement) {
        TvLazyListScope(this).content()
    }
}
