/*
 * Hands the application context to ResUtils once, at application start.
 */
package com.drabedex.master

import android.app.Application

import unnamed.ResUtils

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        ResUtils.init(this)
    }
}
