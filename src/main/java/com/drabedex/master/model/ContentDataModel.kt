package com.drabedex.master.model

import java.io.Serializable

/** One piece of content shown as a grid card and on the detail screen. */
data class ContentDataModel(
    val title: String,
    val description: String,
    val imageUrl: String,
) : Serializable
