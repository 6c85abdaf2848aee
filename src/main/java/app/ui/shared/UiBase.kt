/*
 * ShoppingListContent picks the view model from the composition's context and lays out the Success
 * state's items. It groups the open items into categories whose headings come from categoryOf. The
 * checked items follow under a collapsible header. Each row sends its changes back through
 * ItemActionLambda, with a numeric action code, or through QuantityChangeLambda.
 */
package app.ui.shared

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.shoppinglist.model.ShoppingListItem
import app.shoppinglist.ui.CollapseCheckedHeader
import app.shoppinglist.ui.ItemActionLambda
import app.shoppinglist.ui.ListState
import app.shoppinglist.ui.QuantityChangeLambda
import app.shoppinglist.ui.ShoppingListViewModel
import app.shoppinglist.ui.Success
import app.shoppinglist.ui.Title
import app.text.ResourceText
import app.ui.text.UiText
import bg.billa.app.R
import events.LaunchTarget
import flow.FlowScope

/** The shared parts of the app's Compose screens. */
object UiBase {

    /** Opens the target's screen with an intent that carries nothing. */
    @JvmStatic
    fun launchActivityWithoutExtras(scope: FlowScope, target: LaunchTarget) {
        // The scope serves as the Context of the intent, which has no flags or extras.
        scope.startActivity(Intent(scope, target.activity))
    }

    fun toPlainText(text: String): UiText = object : UiText {
        override fun asString(context: Context) = text
    }

    /** The heading of an item's category: its article group, or free text for an item without one. */
    fun categoryOf(item: ShoppingListItem): UiText = when {
        // A null or blank group, such as "  ", gets the free-text heading from the resources.
        !item.articleGroupId.isNullOrBlank() -> toPlainText(item.articleGroupId)
        else -> ResourceText(R.string.ShoppingList_FreeTextCategory, arrayOf())
    }

    @Composable
    fun ErrorContent(retry: () -> Unit) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(R.string.error_generic_title))
            Button(onClick = retry) { Text(stringResource(R.string.error_retry)) }
        }
    }

    /**
     * The shopping list: the open items under the headings of their categories, then the header of
     * the checked items with the checked items under it while they are shown. Items without a
     * title are not shown.
     */
    @Composable
    fun ShoppingListContent(errorMessage: (() -> Unit)?, lines: ListState?) {
        // An error wins over any state and shows the retry content.
        if (errorMessage != null) return ErrorContent(errorMessage)
        // Any state other than Success, null included, draws nothing.
        val items = (lines as? Success ?: return).items.filter { it.title.isNotBlank() }
        // The cast fails unless the composition's context is a ViewModelStoreOwner, such as the
        // hosting activity.
        val viewModel = ViewModelProvider(LocalContext.current as ViewModelStoreOwner)[ShoppingListViewModel::class.java]
        val showChecked = viewModel.showCheckedItems.collectAsState().value
        // The header's count comes from the view model's items, while the rows below come from the
        // Success state.
        val checked = viewModel.items.collectAsState().value.count { it.done && it.title.isNotBlank() }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            // Blank and null groups share the null key, so they form one free-text section;
            // groupBy keeps groups in the order of their first item, so items A(g1), B(none),
            // C(g1) give g1 with A and C, then free text with B.
            items.filter { !it.done }.groupBy { it.articleGroupId?.takeIf(String::isNotBlank) }.forEach { (_, open) ->
                TitleRow(Title(categoryOf(open.first())))
                open.forEach { ItemRow(it, viewModel) }
            }
            // With no checked item that has a title, neither header nor checked rows appear.
            if (checked > 0) {
                // The header's arrow shows showChecked, and a tap flips it in the view model.
                HeaderRow(CollapseCheckedHeader(checked, showChecked) { viewModel.showCheckedItems.value = !showChecked })
                items.filter { it.done }.forEach { ItemRow(it, viewModel) }
            }
        }
    }

    @Composable
    private fun TitleRow(title: Title) {
        Text(title.text.asString(LocalContext.current), Modifier.padding(16.dp, 12.dp, 16.dp, 4.dp), style = MaterialTheme.typography.subtitle2)
    }

    @Composable
    private fun HeaderRow(header: CollapseCheckedHeader) {
        // The count fills the resource's placeholder; ▴ marks the expanded state and ▾ the
        // collapsed one.
        Text(stringResource(R.string.ShoppingList_CheckedItems, header.number) + if (header.expanded) " ▴" else " ▾",
            Modifier.fillMaxWidth().clickable(onClick = header.onClick).padding(16.dp, 12.dp), style = MaterialTheme.typography.subtitle2)
    }

    /** A row: check box, title (struck through when checked), quantity with less and more, delete. */
    @Composable
    private fun ItemRow(item: ShoppingListItem, viewModel: ShoppingListViewModel) {
        // Merging descendants lets accessibility services read the row as one element.
        Row(Modifier.fillMaxWidth().semantics(mergeDescendants = true) {}, verticalAlignment = Alignment.CenterVertically) {
            // Toggling sends code 1 for an open item and 3 for a checked one; the delete button
            // sends 0 and 2 in the same way.
            Checkbox(item.done, { ItemActionLambda(viewModel, item, if (item.done) 3 else 1)() })
            Text(item.title, Modifier.weight(1f), textDecoration = if (item.done) TextDecoration.LineThrough else null)
            val dark = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colors.onSurface)
            // Minus is disabled at 1, so this button never sets a quantity below 1; plus has no
            // upper limit.
            TextButton({ QuantityChangeLambda(viewModel, item)(item.quantity - 1) }, enabled = item.quantity > 1, colors = dark) { Text("−") }
            Text(item.quantity.toString())
            TextButton({ QuantityChangeLambda(viewModel, item)(item.quantity + 1) }, colors = dark) { Text("+") }
            IconButton({ ItemActionLambda(viewModel, item, if (item.done) 2 else 0)() }) {
                Icon(Icons.Filled.Delete, stringResource(R.string.delete_item))
            }
        }
    }
}
