/*
 * Launches a TornadoFX application that opens MainView as its primary view.
 */
package com.mitevel.preferenceeditor.app

import com.mitevel.preferenceeditor.view.MainView
import tornadofx.App
import tornadofx.launch

class MyApp : App(MainView::class)

/**
 * Entry point; forwards command-line arguments to TornadoFX launch.
 */
fun main(args: Array<String>) = launch<MyApp>(args)
