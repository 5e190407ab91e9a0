/*
 * Builds ChatViewModel through the Hilt components, from the singleton down to a view-model
 * component carrying the chat route's saved state, and drives it directly. It covers send, attach,
 * model switch, drafts, failed and undeliverable turns, slash commands and the share path. Every
 * view model is recorded in models so teardown can cancel its scope. await polls a read on the
 * view model while idling the main looper, so the checks wait on state rather than on timing.
 */
package com.elderex.client.ui.chat

import android.net.Uri
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.DaggerHermesApp_HiltComponents_SingletonC
import com.elderex.client.HermesApp
import com.elderex.client.HermesApp_HiltComponents
import com.elderex.client.MainActivity
import com.elderex.client.data.network.StandIns
import com.elderex.client.domain.DeliveryState
import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.Role
import com.elderex.client.handleShare
import com.elderex.client.stubs.AccountStandIn
import com.elderex.client.ui.nav.chatRoute
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.android.internal.modules.ApplicationContextModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The chat's jobs through ChatViewModel as the program builds it: the Hilt component's view-model
 * factory with the chat route's saved state, against both stand-ins. The component is built after
 * the account sign-in is stored (the application's own graph read the settings before the test
 * began), and MainActivity is injected from it for the share path.
 */
@RunWith(RobolectricTestRunner::class)
class ChatViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<HermesApp>()
    private val standIns = StandIns(app)
    /**
     * Used as the device for every launch and gateway read, so the view model and the test address
     * the same session.
     */
    private val device = AccountStandIn.DEVICE_ID
    private lateinit var activity: HermesApp_HiltComponents.ActivityC
    private lateinit var main: MainActivity
    /**
     * Every view model built here, kept so stop can cancel their scopes.
     */
    private val models = mutableListOf<ChatViewModel>()

    @Before
    fun build() {
        // Touched only for its effect, before the graph below is built; the value is dropped.
        standIns.sessions
        val graph = DaggerHermesApp_HiltComponents_SingletonC.builder().applicationContextModule(ApplicationContextModule(app)).build()
        // get() returns the activity without driving its lifecycle, which is why it is injected by
        // hand below.
        main = Robolectric.buildActivity(MainActivity::class.java).get()
        val retained = graph.retainedComponentBuilder().savedStateHandleHolder(SavedStateHandleHolder(null)).build()
        activity = (retained as HermesApp_HiltComponents.ActivityRetainedC).activityComponentBuilder().activity(main).build()
            as HermesApp_HiltComponents.ActivityC
        // Injection fills main's fields, such as chat and pendingRoute, which newChat, stop and
        // the share test use.
        activity.injectMainActivity(main)
    }

    @After
    fun stop() {
        // Order: view-model scopes, then the chat connection, then the draft scope, then standIns;
        // the final idle runs whatever these left queued on the main looper.
        models.forEach { it.viewModelScope.cancel() }
        main.chat.disconnect()
        models.firstOrNull()?.draftScope?.cancel()
        standIns.close()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The chat route's view model, opened on [launch] the way the chat screen opens it. */
    private fun chat(launch: ChatLaunch): ChatViewModel = viewModel(launch).also { it.open(launch) }

    private fun viewModel(launch: ChatLaunch): ChatViewModel {
        // Parsed as a URI so the id is the last path segment and profile and device are query
        // parameters, the keys the saved state is filled with.
        val route = Uri.parse("app://hermes/" + chatRoute(launch))
        val saved = SavedStateHandle(mapOf("id" to route.lastPathSegment, "profile" to route.getQueryParameter("profile"), "device" to route.getQueryParameter("device")))
        // The entry point the Hilt factory reads this builder through is package-private: the test reaches it by name.
        val builder = HermesApp_HiltComponents.ActivityC::class.java.getMethod("getViewModelComponentBuilder")
            .apply { isAccessible = true }.invoke(activity) as ViewModelComponentBuilder
        // Each call builds a fresh component with its own retained lifecycle, so every call yields
        // a separate view model, even for the same session.
        val component = builder.savedStateHandle(saved).viewModelLifecycle(RetainedLifecycleImpl()).build()
        // The map is what HiltViewModelFactory consults; the ChatViewModel entry's provider yields
        // the instance.
        val vm = (component as HiltViewModelFactory.ViewModelFactoriesEntryPoint).hiltViewModelMap[ChatViewModel::class.java]!!.get() as ChatViewModel
        models += vm
        return vm
    }

    /**
     * main.chat creates the session at the gateway first, and the view model then opens it as a
     * new chat.
     */
    private fun newChat(): ChatViewModel = chat(ChatLaunch.new(runBlocking { main.chat.createSession("default") }.id, "default", device))

    /**
     * Polls for up to 15 seconds. Each round idles the main looper so posted work runs, then
     * returns the first non-null read or sleeps 20 ms. On timeout, check fails with the view
     * model's state in the message.
     */
    private fun <T> ChatViewModel.await(what: String, read: ChatViewModel.() -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; state ${state.value}" }
            Thread.sleep(20)
        }
    }

    /**
     * The last assistant turn's text, or null until a reply arrives, which makes it a ready await
     * condition.
     */
    private fun ChatViewModel.reply(): String? = state.value.messages.lastOrNull { it.role == Role.ASSISTANT }?.text

    @Test
    fun anOpenedSessionShowsItsHistory() {
        val first = newChat()
        first.send("plan the trip")
        first.await("the reply") { reply() }

        // The metadata is fetched again and given the test's device, then reopened as an existing
        // chat.
        val reopened = chat(ChatLaunch.existing(runBlocking { first.sessions.sessionMeta(first.storedSessionId, "default", device) }!!.copy(deviceId = device)))
        // Waits for both the two turns and historyLoaded, so a partly loaded list is not taken as
        // the history.
        val turns = reopened.await("the history") { state.value.messages.takeIf { it.size == 2 && state.value.historyLoaded } }
        assertEquals(listOf(Role.USER, Role.ASSISTANT), turns.map { it.role })
        assertEquals("plan the trip", turns[0].text)
        assertEquals("plan the trip", reopened.sessionTitle.value)
    }

    @Test
    fun aPromptsReplyArrives() {
        val vm = newChat()
        assertTrue(vm.send("pack light"))
        assertTrue(vm.await("the reply") { reply() }!!.contains("pack light"))
        // Once the reply is in, the user turn is marked SENT.
        assertEquals(DeliveryState.SENT, vm.state.value.messages.first { it.role == Role.USER }.delivery)
    }

    @Test
    fun anAttachedFileIsUploadedAndReferenced() {
        val vm = newChat()
        vm.attach(PendingAttachment("a1", "day one: museum".toByteArray(), "text/plain", "itinerary.txt"))
        vm.send("see the plan")
        val reply = vm.await("the reply") { reply() }!!
        // The prompt refers to the uploaded file by its gateway path, and the gateway holds its bytes.
        val path = Regex("@([^\\s\"]+)").find(reply)!!.groupValues[1]
        // Downloaded through the view model's own fileRepository by the path found in the reply.
        val fetched = runBlocking { vm.fileRepository.download(ChatFile("a1", "itinerary.txt", remotePath = path)) }
        assertEquals("day one: museum", fetched.readText())
        // The send consumed the pending attachment.
        assertTrue(vm.state.value.pendingAttachments.isEmpty())
    }

    @Test
    fun aModelSwitchAppliesToTheSession() {
        val vm = newChat()
        // The switch is made only after modelHandleBinding is non-null.
        vm.await("the live handle") { modelHandleBinding }
        vm.switchModel("stand-in", "echo-large")
        vm.await("the switch") { vm.currentModel.value?.takeIf { it == "echo-large" } }
        // After the switch the model sheet is back at its default state.
        assertEquals(ChatViewModel.ModelSheetUi(), vm.modelSheet.value)
        assertEquals("echo-large", runBlocking { vm.sessions.sessionMeta(vm.storedSessionId, "default", device) }!!.model)
    }

    @Test
    fun aDraftChatStartsWithTheProfilesDefaultModel() {
        // A draft launch, isNew with an id never created at the gateway, so openDraft is called
        // instead of open.
        val launch = ChatLaunch("draft-1", profile = "default", isNew = true)
        val vm = viewModel(launch).apply { openDraft(launch.sessionId, "default") }
        // The model is accepted only once draftModelRead has finished loading, so a value shown
        // while loading is not taken.
        assertEquals("echo", vm.await("the default model") { currentModel.value?.takeIf { !draftModelRead.value.loading } })
        vm.switchModel("stand-in", "echo-large")
        // With no session behind the draft, the switch shows in currentModel straight away,
        // without awaiting.
        assertEquals("echo-large", vm.currentModel.value)
    }

    @Test
    fun aNewChatFromAProfileStartsWithItsFirstTurn() {
        val launch = ChatLaunch("draft-2", profile = "default", isNew = true)
        val draft = viewModel(launch).apply { openDraft(launch.sessionId, "default") }
        // createNewSession with a FirstTurn creates the session with its first prompt; the view
        // model built next only opens it, and the reply arrives without any send.
        val id = runBlocking { draft.createNewSession("default", FirstTurn("book the hotel", emptyList())) }
        val created = chat(ChatLaunch.new(id, "default", device))
        assertTrue(created.await("the reply") { reply() }!!.contains("book the hotel"))
    }

    @Test
    fun aDraftSurvivesANewViewModel() {
        val first = newChat()
        first.onDraftChanged("half a thought")
        // unsentToken keys the draft store here and the unsent journal in the failure tests.
        val token = first.unsentToken!!
        first.await("the saved draft") { runBlocking { first.draftStore.read(token) }?.takeIf { it == "half a thought" } }

        val again = chat(ChatLaunch.new(first.storedSessionId, "default", device))
        // initialDraft is the text seeded into the composer from draftStore.
        assertEquals("half a thought", again.await("the seeded draft") { initialDraft.value.takeIf { it.isNotEmpty() } })
        // Cleared so the stored draft does not outlive this test.
        runBlocking { again.draftStore.clear(token) }
    }

    @Test
    fun aFailedSendIsKeptAsUnsentAndResent() {
        val vm = newChat()
        vm.await("the live handle") { modelHandleBinding }
        // Disconnecting after the handle is bound makes the next send fail in a retryable way.
        vm.chat.disconnect()
        vm.send("are we there yet")
        val failed = vm.await("the failure") { state.value.messages.firstOrNull { it.delivery == DeliveryState.FAILED } }
        assertTrue(vm.failedSends.getValue(failed.id).error.retryable)
        val token = vm.unsentToken!!
        // Waits for a single journal record whose deliveryUnconfirmed is false, then ties it to
        // the failed message id.
        val record = vm.await("the failed turn's record") { runBlocking { vm.unsentStore.readAll(token) }.singleOrNull()?.takeIf { !it.deliveryUnconfirmed } }
        assertEquals(failed.id, record.messageId)

        // A chat opened anew (after a restart, say) finds the turn in the journal and can send it again.
        vm.chat.connect()
        // A second view model on the same session restores the failed turn from the journal into
        // failedSends.
        val again = chat(ChatLaunch.new(vm.storedSessionId, "default", device))
        again.await("the restored turn") { failedSends[failed.id] }
        assertTrue(again.resend(failed.id))
        assertTrue(again.await("the reply") { reply() }!!.contains("are we there yet"))
        // A successful resend empties the journal for this token.
        again.await("the journal cleared") { runBlocking { again.unsentStore.readAll(token) }.takeIf { it.isEmpty() } }
    }

    @Test
    fun aFailedTurnResentWhileAnotherIsEditedKeepsItsOwnBubble() {
        val vm = newChat()
        vm.await("the live handle") { modelHandleBinding }
        vm.chat.disconnect()
        vm.send("first thought")
        vm.send("second thought")
        // Both sends fail while disconnected, and the pair is destructured in message order.
        val (first, second) = vm.await("both failures") { state.value.messages.filter { it.delivery == DeliveryState.FAILED }.takeIf { it.size == 2 } }
        vm.chat.connect()
        // The first turn is edited while the second is resent; afterwards the first keeps its text
        // and is still the one being edited, so the resend did not take over the edited bubble.
        vm.editUnsent(first.id)
        assertTrue(vm.resend(second.id))
        assertTrue(vm.await("the reply") { reply() }!!.contains("second thought"))
        assertEquals("first thought", vm.state.value.messages.single { it.id == first.id }.text)
        assertEquals(first.id, vm.editingUnsentId.value)
    }

    @Test
    fun aTurnForASessionTheGatewayNoLongerHasIsUndeliverable() {
        val vm = newChat()
        vm.await("the live handle") { modelHandleBinding }
        // Deleting the session at the gateway makes the send refused: UNDELIVERABLE, not
        // retryable, and resend returns false.
        runBlocking { vm.sessions.delete(vm.storedSessionId, "default", device) }
        vm.send("hello?")
        val gone = vm.await("the refusal") { state.value.messages.firstOrNull { it.delivery == DeliveryState.UNDELIVERABLE } }
        assertEquals(false, vm.failedSends.getValue(gone.id).error.retryable)
        assertEquals(false, vm.resend(gone.id))
    }

    @Test
    fun aSlashCommandReturnsItsText() {
        val vm = newChat()
        vm.send("/model")
        // Command output comes back as a SYSTEM turn rather than an assistant reply.
        val output = vm.await("the output") { state.value.messages.lastOrNull { it.role == Role.SYSTEM }?.text }
        assertEquals("echo (stand-in)", output)
    }

    @Test
    fun aSharedTextOpensANewChatSeededWithIt() {
        // handleShare runs on Dispatchers.IO and blocks the test thread until it returns; the
        // route it leaves in main.pendingRoute points at the new chat.
        runBlocking(Dispatchers.IO) { main.handleShare(null, "read this later", false) }
        val route = Uri.parse("app://hermes/" + checkNotNull(main.pendingRoute.value))
        // The route is unpacked into a ChatLaunch with the same URI parts that viewModel reads
        // into saved state.
        val launch = ChatLaunch.new(route.lastPathSegment!!, route.getQueryParameter("profile"), route.getQueryParameter("device"))
        val vm = chat(launch)
        assertEquals("read this later", vm.await("the seeded draft") { initialDraft.value.takeIf { it.isNotEmpty() } })
    }
}
