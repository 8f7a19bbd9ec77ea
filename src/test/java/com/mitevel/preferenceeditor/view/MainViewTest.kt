/*
 * Drives MyApp through TestFX clicks on node text and style classes, checking the device picker,
 * package filtering, file listing and the PreferenceEdit window. The app is launched once for the
 * whole class, so the picked device, filter text and edited device files carry over between tests.
 * Each test therefore calls pickDevice first, and closeDialogs closes every extra window after
 * each test.
 */
package com.mitevel.preferenceeditor.view

import com.mitevel.preferenceeditor.adb.Device
import com.mitevel.preferenceeditor.app.MyApp
import java.io.File
import java.util.concurrent.TimeUnit
import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.scene.control.ListCell
import javafx.scene.control.ListView
import javafx.scene.control.TextArea
import javafx.scene.input.KeyCode
import javafx.stage.Stage
import javafx.stage.Window
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.testfx.api.FxRobot
import org.testfx.api.FxToolkit
import org.testfx.util.WaitForAsyncUtils

/** Drives MyApp's windows as a user would, against stubs/adb and a copy of its devices. */
class MainViewTest : FxRobot() {
    companion object {
        @JvmStatic
        @BeforeAll
        fun startApp() {
            // The primary stage is registered before MyApp starts, so mainRoot can reach the app's
            // main scene through the toolkit context.
            FxToolkit.registerPrimaryStage()
            FxToolkit.setupApplication(MyApp::class.java)
        }
    }

    private val mainRoot get() = FxToolkit.toolkitContext().registeredStage.scene.root
    /**
     * These two getters assume the main root holds exactly two list views and that the lookup
     * returns the packages list first and the files list last.
     */
    private val packagesList get() = from(mainRoot).lookup(".list-view").queryAll<ListView<String>>().first()
    private val filesList get() = from(mainRoot).lookup(".list-view").queryAll<ListView<String>>().last()
    /**
     * The device label is found by position: it is the second child of the container that holds
     * the Device選択 button.
     */
    private val deviceLabel get() = from(mainRoot).lookup("Device選択").query<Button>().parent.childrenUnmodifiable[1] as Label

    /**
     * query throws if no cell in any showing window holds this item.
     */
    private fun cell(item: Any) = lookup(".list-cell").match<ListCell<*>> { it.item == item }.query<ListCell<*>>()
    private fun deviceCell(serial: String) =
        lookup(".list-cell").match<ListCell<*>> { (it.item as? Device)?.specific == serial }.query<ListCell<*>>()

    private fun pickDevice(serial: String) {
        clickOn("Device選択")
        clickOn(deviceCell(serial))
        clickOn("選択")
        // Waits for the package cells, which appear a layout pass after the list fills.
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS) {
            // waitFor fails with a timeout after 10 seconds if the main root stays disabled or no
            // package cell has been laid out.
            !mainRoot.isDisable && lookup(".list-cell").match<ListCell<*>> { it.item is String }.tryQuery<ListCell<*>>().isPresent
        }
    }

    private fun showingWindows() = Window.getWindows().filter { it.isShowing }

    @AfterEach
    fun closeDialogs() {
        // Windows must be closed on the FX thread, which is why this runs inside interact.
        interact { showingWindows().filter { it != FxToolkit.toolkitContext().registeredStage }.forEach { (it as Stage).close() } }
    }

    @Test
    fun `Device選択 lists the devices, disables the unusable ones and shows the pick`() {
        clickOn("Device選択")
        clickOn("更新")
        val cells = lookup(".list-cell").match<ListCell<*>> { it.item is Device }.queryAll<ListCell<Device>>()
        assertEquals(
            setOf("127.0.0.1: samsung SM-G991B Android 13,API 33 ", "emulator-5554: Google Pixel 4 Android 11,API 30 (Rooted)", ":  "),
            cells.map { (it.graphic as Label).text }.toSet()
        )
        assertEquals(setOf(Device.ConnectType.OFFLINE, Device.ConnectType.UNAUTHORIZED),
            cells.filter { it.isDisabled }.map { it.item.type }.toSet())
        doubleClickOn(deviceCell("127.0.0.1"))
        assertEquals("127.0.0.1: samsung SM-G991B Android 13,API 33 ", deviceLabel.text)
    }

    @Test
    fun `選択 with nothing picked empties the label and shows no error`() {
        pickDevice("emulator-5554")
        clickOn("Device選択")
        clickOn("選択")
        // A null label text counts as empty.
        assertEquals("", deviceLabel.text ?: "")
        // Only the main stage is showing, so the picker closed and no error window opened.
        assertEquals(1, showingWindows().size)
    }

    @Test
    fun `picking a rooted device lists all its packages, sorted`() {
        pickDevice("emulator-5554")
        assertEquals(listOf("com.example.empty", "com.example.notes", "com.example.shop"), packagesList.items)
    }

    @Test
    fun `the filter field narrows the packages and a blank one shows all`() {
        pickDevice("emulator-5554")
        // "sh" matches only com.example.shop.
        clickOn(".text-field").write("sh")
        assertEquals(listOf("com.example.shop"), packagesList.items)
        // After the two typed characters are erased, a single space still counts as blank and
        // shows all three packages.
        eraseText(2).write(" ")
        assertEquals(3, packagesList.items.size)
        // Clears the field so later tests, which share this window, see the full package list.
        eraseText(1)
    }

    @Test
    fun `clicking a package lists its preference files, or Not Find File`() {
        pickDevice("emulator-5554")
        clickOn(cell("com.example.notes"))
        assertEquals(listOf("settings.xml", "sync.xml"), filesList.items)
        clickOn(cell("com.example.empty"))
        // A package without preference files shows the single placeholder item.
        assertEquals(listOf("Not Find File"), filesList.items)
    }

    @Test
    fun `double clicking a file opens it in the PreferenceEdit window`() {
        pickDevice("emulator-5554")
        clickOn(cell("com.example.notes"))
        doubleClickOn(cell("settings.xml"))
        assertTrue(showingWindows().any { (it as Stage).title == "PreferenceEdit" })
        assertTrue(lookup(".text-area").query<TextArea>().text.contains("""<string name="user_name">Taro</string>"""))
    }

    @Test
    fun `書き換え writes the edited text to the file on the device`() {
        pickDevice("emulator-5554")
        clickOn(cell("com.example.notes"))
        clickOn(cell("sync.xml"))
        clickOn("開く")
        // Ctrl+End puts the caret at the end, so the comment is appended after "</map>".
        clickOn(".text-area").push(KeyCode.CONTROL, KeyCode.END).write("<!-- edited -->")
        clickOn("書き換え")
        val file = File(System.getenv("ADB_DEVICES_DIR"), "emulator-5554/data/data/com.example.notes/shared_prefs/sync.xml")
        assertTrue(file.readText().endsWith("</map><!-- edited -->\n"))
    }
}
