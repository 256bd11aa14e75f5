/*
 * Opens MessageDetail with one Message passed as the "Message" extra. It then checks that the
 * header, each text field and the icon chosen for the message's type show what that message holds.
 */
package com.melritix.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.entity.Message;
import com.melritix.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** One push message, as PushMessageActivity opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageDetailTest {

    @Test
    public void showsTheMessageWithItsTypesIcon() throws Exception {
        Message m = new Message();
        m.setId("103");
        m.setTitle("明日有雷阵雨");
        m.setBrief("明日午后有雷阵雨，请游客注意安全，携带雨具。");
        m.setSource("北京市气象台");
        m.setTime("2024-07-03 08:00");
        // Type 3 is the value that the icon assertion below pairs with the weather drawable.
        m.setType(3);
        m.setIs_read(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetail.class).putExtra("Message", m);
        // setup() takes the activity through create, start and resume, so its views are filled
        // before the assertions read them.
        MessageDetail a = Robolectric.buildActivity(MessageDetail.class, intent).setup().get();

        assertEquals("消息详情", text(a, R.id.tv_titletext));
        assertEquals("明日有雷阵雨", text(a, R.id.pushmessage_detail_title));
        assertEquals("2024-07-03 08:00", text(a, R.id.pushmessage_detail_time));
        assertEquals("北京市气象台", text(a, R.id.pushmessage_detail_person));
        assertEquals("明日午后有雷阵雨，请游客注意安全，携带雨具。", text(a, R.id.pushmessage_detail_content));
        ImageView icon = a.findViewById(R.id.pushmessage_detail_photo);
        // The shadow keeps the resource id a drawable was loaded from, so this checks which image
        // was set rather than comparing pixels.
        assertEquals(R.drawable.icon_weather, shadowOf(icon.getDrawable()).getCreatedFromResId());
        Screens.save(a, "push-03-message-detail");
    }

    private static String text(MessageDetail a, int id) {
        // Casts to TextView, so the id must belong to a text view in the detail layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
