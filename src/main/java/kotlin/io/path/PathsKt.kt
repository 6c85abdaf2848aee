@file:kotlin.jvm.JvmMultifileClass
@file:kotlin.jvm.JvmName("PathsKt")

package kotlin.io.path
