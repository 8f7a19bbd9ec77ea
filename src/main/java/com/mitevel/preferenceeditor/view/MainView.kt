/*
 * Drives a Preference editor window backed by adb, keeping the chosen device, package, file and
 * file text in observable lists and properties that the layout builders bind to. A modal device
 * picker fills the device list from AdbCommands and, once a device is confirmed, loads its
 * packages on a worker thread. Choosing a package lists its preference files, prefsEditorShow
 * reads one file into mPreferenceText and opens the edit stage, and prefsRewriting writes that
 * text back. Every step returns early when the selection it needs is null or blank.
 */
package com.mitevel.preferenceeditor.view

import com.mitevel.preferenceeditor.adb.AdbCommands
import com.mitevel.preferenceeditor.adb.Device
import javafx.beans.property.SimpleObjectProperty
import javafx.beans.property.SimpleStringProperty
import javafx.collections.FXCollections
import javafx.collections.ObservableList
import javafx.collections.transformation.FilteredList
import javafx.geometry.Insets
import javafx.geometry.Pos
import javafx.scene.Scene
import javafx.scene.layout.BorderPane
import javafx.stage.Modality
import javafx.stage.Stage
import kotlin.concurrent.thread
import tornadofx.View
import tornadofx.action
import tornadofx.bindSelected
import tornadofx.borderpane
import tornadofx.borderpaneConstraints
import tornadofx.bottom
import tornadofx.button
import tornadofx.center
import tornadofx.label
import tornadofx.listview
import tornadofx.onDoubleClick
import tornadofx.top

class MainView : View("PreferenceEditor") {
    /** Adbで取得したDeviceのリスト */
    internal val mDevices: ObservableList<Device> = FXCollections.observableArrayList()
    /** 選択中のDevice */
    internal val mSelectDevice = SimpleObjectProperty<Device>()
    /** Adbで取得したパッケージのリスト */
    internal val mPackages: ObservableList<String> = FXCollections.observableArrayList()
    /** パッケージ一覧に表示するリスト */
    internal val mFilteredPackages = FilteredList<String>(mPackages, MainViewFilteredPackages)
    /** パッケージ一覧で選択しているもの */
    internal val mSelectPackage = SimpleStringProperty()
    /** Preferenceファイルのリスト */
    internal val mFiles: ObservableList<String> = FXCollections.observableArrayList()
    /** ファイル一覧で選択しているもの */
    internal val mSelectFile = SimpleStringProperty()
    /** 編集中のPreferenceの内容 */
    internal val mPreferenceText = SimpleStringProperty()

    /**
     * Kotlin runs initializers in declaration order, so the lists and properties above already
     * exist when this builder receives the view.
     */
    override val root: BorderPane = borderpane(op = MainViewRoot(this))

    /** Device選択ステージ */
    internal val mDeviceSelectStage = Stage().apply {
        title = "Device\u9078\u629e"
        initModality(Modality.APPLICATION_MODAL)
        // Owning the modal stages to the primary stage blocks input to the main window while one
        // is open.
        initOwner(primaryStage)
        // Holds the list selection separately, so browsing the list does not change mSelectDevice
        // until the choice is confirmed.
        val device = SimpleObjectProperty<Device>()
        scene = Scene(borderpane {
            top {
                button("\u66f4\u65b0") {
                    action {
                        // Clearing first makes a refresh replace the list instead of appending
                        // duplicates; the adb query runs on the FX thread.
                        mDevices.clear()
                        mDevices.addAll(AdbCommands.getDevices())
                    }
                }
            }
            center {
                listview<Device> {
                    minWidth = 500.0
                    items = mDevices
                    bindSelected(device)
                    cellFormat {
                        // 未認証・オフラインのDeviceは選択不可
                        isDisable = it.type == Device.ConnectType.UNAUTHORIZED
                                || it.type == Device.ConnectType.OFFLINE
                        graphic = label(it.toString())
                        // Reads the list selection rather than the clicked cell's item, which is
                        // normally the same device because the click also selects it.
                        onDoubleClick {
                            mSelectDevice.value = device.value
                            // this@apply is the picker Stage, because plain this here refers to
                            // the list cell.
                            this@apply.close()
                            setPackagesListView()
                        }
                    }
                }
            }
            bottom {
                button("\u9078\u629e") {
                    borderpaneConstraints {
                        alignment = Pos.CENTER_RIGHT
                        margin = Insets(10.0, 10.0, 10.0, 10.0)
                        padding = Insets(5.0, 20.0, 5.0, 20.0)
                    }
                    action {
                        // With nothing selected this stores null, and setPackagesListView then
                        // returns without loading anything.
                        mSelectDevice.value = device.value
                        this@apply.close()
                        setPackagesListView()
                    }
                }
            }
        })
    }

    /** Preference編集ステージ */
    private val mPrefsEditorStage = Stage().apply {
        title = "PreferenceEdit"
        initModality(Modality.APPLICATION_MODAL)
        initOwner(primaryStage)
        // this@MainView is needed because this inside apply is the Stage.
        scene = Scene(borderpane(op = MainViewLayoutInit(this@MainView)))
    }

    /**
     * 選択中のDeviceのパッケージリストを別スレッドで取得してセットする
     */
    private fun setPackagesListView() {
        val device = mSelectDevice.value ?: return
        // Disables the whole main layout before the worker starts; nothing in this method enables
        // it again.
        root.isDisable = true
        mPackages.clear()
        // The old file list belongs to the previous device's package, so it is emptied together
        // with the packages.
        mFiles.clear()
        thread(block = MainViewPackagesLoader(this, device))
    }

    /**
     * 選択中のパッケージのPreferenceファイルリストをセットする
     */
    internal fun setFilesListView() {
        val device = mSelectDevice.value ?: return
        val packageName = mSelectPackage.value ?: return
        if (packageName.isBlank()) return
        mFiles.apply {
            clear()
            // Runs the adb query synchronously on the calling thread and keeps only entries
            // accepted by FilesListFilter.
            addAll(AdbCommands.getPreferenceFiles(device, packageName).filter(FilesListFilter::test))
        }
        // When no entry ends with .xml, a placeholder goes to index 0, e.g. ["a.bak"] becomes
        // ["Not Find File", "a.bak"].
        if (mFiles.filtered { it.endsWith(".xml") }.isEmpty()) {
            mFiles.add(0, "Not Find File")
        }
    }

    /**
     * 選択中のファイルを読み込んで編集ステージを表示する
     */
    internal fun prefsEditorShow() {
        val device = mSelectDevice.value ?: return
        val packageName = mSelectPackage.value ?: return
        val file = mSelectFile.value ?: return
        if (packageName.isNotBlank() && file.isNotBlank()) {
            // The file is read before the stage is shown, so the editor opens with its content
            // already set.
            mPreferenceText.value = AdbCommands.readPreference(device, packageName, file)
            mPrefsEditorStage.show()
        }
    }

    /**
     * 編集した内容を選択中のファイルに書き込む
     */
    internal fun prefsRewriting() {
        if (mSelectDevice.value != null && !mSelectPackage.value.isNullOrBlank() && !mSelectFile.value.isNullOrBlank()) {
            AdbCommands.writePreference(mSelectDevice.value, mSelectPackage.value, mSelectFile.value, mPreferenceText.value)
        }
    }

    /**
     * Declared last, so it runs after both stages and the root layout have been built.
     */
    init {
        AdbCommands.init()
    }

}
