package devsettings

import environment.Environment

/**
 * The names the launch extra "environment" picks: dev is staging, preview the production preview,
 * prod production, featureEnv the test environment.
 */
typealias DevEnvironment = Environment.Staging
typealias PreviewEnvironment = Environment.ProductionPreview
typealias ProdEnvironment = Environment.Production
typealias FeatureEnvironment = Environment.Test
typealias DefaultEnvironment = Environment.Default
