package infoview

import digital.riag.appsolution.models.response.InfoViewDTO
import status.StatusImage

/**
 * What a status view tells the user, with its action.
 */
data class InfoView(val title: String, val message: String?, val icon: StatusImage, val action: InfoAction?)

data class InfoAction(val label: String)

class InfoViewMapper {
    fun map(dto: InfoViewDTO) = InfoView(dto.title, dto.message, StatusImage(null), dto.actionLabel?.let { InfoAction(it) })
}
