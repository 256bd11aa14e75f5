/*
 * Exercises the chat room against the AppServer test server and the chat client's manager. start()
 * copies a map picture to the path DirectoryUtil gives for area 10001, then launches the room with
 * its group, area and user extras. login() waits until the chat login callback reports success.
 * The first test checks the notices, a sent text, and that leaving removes the member. The second
 * checks the blank-text refusal and the send failure after logout.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.melritix.R;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.entity.AdminMessage;
import com.melritix.entity.ChatMessage;
import com.melritix.testing.AppServer;
import com.melritix.testing.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicBoolean;

/** The area's chat room, as PrimaryActivity opens it once logged in to the chat service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatRoomActivityTest {

    @Rule
    public AppServer server = new AppServer();

    @Test
    public void showsTheNoticesAndATextSentAndLeaves() throws Exception {
        login("yk1");
        ActivityController<ChatRoomActivity> c = start();
        ChatRoomActivity a = c.get();
        ListView admins = a.findViewById(R.id.admin_chat_listview);
        AppServer.await(() -> admins.getCount() == 2);
        // 最新的通知在最上面：乾清宫 12 人，超过容量
        assertEquals("乾清宫现有游客12人（拥挤），请合理安排游览", ((AdminMessage) admins.getItemAtPosition(0)).getChatContent());
        // After the room opens, the server's store lists exactly one member of group jq10001.
        assertEquals(1, server.server().store().chatMembers("jq10001").size());

        send(a, "太和殿排队久吗？");
        ListView messages = a.findViewById(R.id.map_children_contain);
        AppServer.await(() -> messages.getCount() == 1);
        assertEquals("太和殿排队久吗？", ((ChatMessage) messages.getItemAtPosition(0)).getMessageBody());
        // The input is cleared after a successful send.
        assertEquals("", ((EditText) a.findViewById(R.id.et_sendmessage)).getText().toString());
        Screens.save(a, "chatroom");

        a.findViewById(R.id.iv_back).performClick();
        // Drives the rest of the lifecycle so the room's teardown runs. The server's member list
        // is then awaited until it is empty.
        c.pause().stop().destroy();
        AppServer.await(() -> server.server().store().chatMembers("jq10001").isEmpty());
    }

    @Test
    public void refusesEmptyTextAndSendingWhenLoggedOut() throws Exception {
        ChatRoomActivity a = start().get();
        // A single space is refused with the empty-content toast.
        send(a, " ");
        assertEquals("请输入聊天内容", ShadowToast.getTextOfLatestToast());
        EMChatManager.getInstance().logout(null);
        // Gives the logout a moment before sending; the failure toast is then awaited rather than
        // asserted at once.
        Thread.sleep(100);
        send(a, "有人吗");
        AppServer.await(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    private static void login(String user) {
        AtomicBoolean done = new AtomicBoolean();
        // Only onSuccess sets the flag, so after an error the wait below never sees it set.
        EMChatManager.getInstance().login(user, "pw", new EMCallBack() {
            public void onSuccess() {
                done.set(true);
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        AppServer.await(done::get);
    }

    private static void send(ChatRoomActivity a, String text) {
        ((EditText) a.findViewById(R.id.et_sendmessage)).setText(text);
        a.findViewById(R.id.btn_send).performClick();
    }

    private static ActivityController<ChatRoomActivity> start() throws Exception {
        // Called only for its effect; the returned instance is unused before the static path
        // lookup.
        DirectoryUtil.getInstance(RuntimeEnvironment.getApplication());
        String map = DirectoryUtil.getDirSiteMapPic("10001");
        new File(map).getParentFile().mkdirs();
        // REPLACE_EXISTING lets repeated runs overwrite a map written by an earlier test.
        Files.copy(new File("stubs/server/data/files/map_1.png").toPath(), new File(map).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class);
        intent.putExtra("roomName", "聊天室");
        intent.putExtra("groupid", "jq10001");
        intent.putExtra("jqname", "故宫博物院");
        intent.putExtra("hxuser", "yk1");
        intent.putExtra("jqid", "10001");
        // The room is given the path of the local map file written above.
        intent.putExtra("jqpath", map);
        return Robolectric.buildActivity(ChatRoomActivity.class, intent).setup();
    }
}
