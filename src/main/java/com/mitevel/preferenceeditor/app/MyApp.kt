package com.mitevel.preferenceeditor.app

import com.mitevel.preferenceeditor.view.MainView
import tornadofx.App

/**
 * TornadoFX entry point; MainView opens as the primary window at launch.
 */
class MyApp : App(MainView::class)
