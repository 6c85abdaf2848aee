package digital.riag.appsolution.common.userdata

/**
 * A data set that a start-up initializer still has to update.
 */
class AppDatasetUpdaterModel<T>
