/*
 * Tests the profile screens with a harness that serves profiles default and work. Both tests
 * navigate by setting pendingRoute and then poll with settle until the composed UI or the stores
 * catch up. The first picks work and checks that profileManager switches and that the row is
 * marked Active. The second saves a display name on the edit page, imports a 2048×1024 PNG through
 * AvatarPhotoImporter, and checks the stored identity keeps both the name and the avatar, whose
 * longer side is 512. At the end it resets the identity.
 */
package com.elderex.client.ui.profiles

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTextInput
import com.elderex.client.data.media.AvatarPhotoImporter
import com.elderex.client.data.media.profileAvatarDir
import com.elderex.client.data.repository.ProfileIdentity
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.elderex.client.ProgramHarness
import com.elderex.client.settle
import com.elderex.client.signInFromFirstStart
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfilesScreenTest {
    @get:Rule val program = ProgramHarness(listOf("default", "work"))

    @Test
    fun pickingAProfileMakesItTheActiveOne() {
        val activity = program.signInFromFirstStart("ada@example.org")
        // Setting pendingRoute navigates to the page without tapping through the drawer.
        activity.pendingRoute.value = "profiles"
        program.settle { program.compose.onAllNodesWithText("work").fetchSemanticsNodes().isNotEmpty() }
        // Before any pick, default is the active profile.
        assertEquals("default", activity.profileManager.active.value)

        program.compose.onNodeWithText("work").performClick()
        program.settle { activity.profileManager.active.value == "work" }
        // The Active description must sit on the work row itself.
        program.compose.onNode(hasText("work") and hasContentDescription("Active")).assertExists()
    }

    /** The edit page keeps the profile's name per account; a picked photo is imported scaled down to an avatar. */
    @Test
    fun editingAProfileKeepsItsNameAndPhoto() {
        val activity = program.signInFromFirstStart("ada@example.org")
        val store = activity.profileIdentityStore
        // Identities are keyed by account id joined with the profile name, so the same profile
        // under another account keeps a separate entry.
        val key = activity.accountSessions.session.value!!.accountId + "work"
        activity.pendingRoute.value = "profile_edit/work"
        program.settle { program.compose.onAllNodesWithTag("profile-display-name").fetchSemanticsNodes().isNotEmpty() }
        program.compose.onNodeWithTag("profile-display-name").performTextInput("Ops")
        program.compose.onNodeWithText("Save").performClick()
        // identities is a flow; first() reads the current map on each poll until the saved name
        // lands.
        program.settle { runBlocking { store.identities.first()[key]?.displayName } == "Ops" }

        val photo = File(activity.cacheDir, "photo.png").apply {
            // A 2:1 bitmap, so scaling it to a longer side of 512 gives 512×256.
            outputStream().use { Bitmap.createBitmap(2048, 1024, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // import writes the avatar and answers its file name, which the identity must then point
        // to.
        val name = runBlocking { AvatarPhotoImporter(activity, store).import(Uri.fromFile(photo), key) }
        val identity = runBlocking { store.identities.first()[key] }
        assertEquals(name, identity?.avatarFile)
        // Importing a photo must not drop the display name saved before it.
        assertEquals("Ops", identity?.displayName)
        // inJustDecodeBounds reads only the dimensions, without decoding pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(File(profileAvatarDir(activity), name).path, bounds)
        assertEquals(512, maxOf(bounds.outWidth, bounds.outHeight))
        runBlocking { store.update(key) { ProfileIdentity.DEFAULT } } // the identity store outlives the test's application
    }
}
