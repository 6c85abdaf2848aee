package model

/** An icon button: what it says to accessibility services. */
data class IconButtonModel(val contentDescription: String?)
