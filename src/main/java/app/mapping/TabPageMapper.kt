/*
 * Converts a tab page DTO into the app's TabPage model. Each tab is copied field by field, and its
 * TabType is translated to the matching TabItemType. The optional info view is handed to the
 * injected InfoViewMapper.
 */
package app.mapping

import availability.InfoViewMapper
import digital.riag.appsolution.models.response.TabPageDTO
import digital.riag.appsolution.models.response.TabType
import maps.BaseMapper
import tabs.TabItem
import tabs.TabItemType
import tabs.TabPage

class TabPageMapper(val infoViewMapper: InfoViewMapper) : BaseMapper<TabPageDTO, TabPage>()
{
  fun mapTabPage(from: TabPageDTO): TabPage
  {
    // A null tabs list stays null rather than becoming empty. A null infoView skips the info view
    // mapper entirely.
    return TabPage(
      title = from.title,
      tabs = from.tabs?.map { tabItemDTO ->
        TabItem(
          title = tabItemDTO.title,
          type = when (tabItemDTO.type) {
            // The when is an expression with no else branch, so it must cover every TabType value;
            // a new value needs a branch here.
            TabType.CONTENT_PAGE -> TabItemType.CONTENT_PAGE
            TabType.ARTICLE_PAGE -> TabItemType.ARTICLE_PAGE
            TabType.WEBVIEW -> TabItemType.WEBVIEW
          },
          codename = tabItemDTO.codename,
          url = tabItemDTO.url,
          slug = tabItemDTO.slug
        )
      },
      infoView = from.infoView?.let { infoViewMapper.mapInfoView(it) }
    )
  }
}
