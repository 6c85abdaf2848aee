package toolbar

/**
 * A screen whose toolbar title its pages set (MainActivity.setScreenTitle).
 */
interface ToolbarHost
