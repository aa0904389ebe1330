package micros.opera.android;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class styleable {
        /**
         * Attributes that can be used with a CaptureSignatureView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CaptureSignatureView_exampleColor micros.opera.android:exampleColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #CaptureSignatureView_exampleDimension micros.opera.android:exampleDimension}</code></td><td></td></tr>
         * <tr><td><code>{@link #CaptureSignatureView_exampleDrawable micros.opera.android:exampleDrawable}</code></td><td></td></tr>
         * <tr><td><code>{@link #CaptureSignatureView_exampleString micros.opera.android:exampleString}</code></td><td></td></tr>
         * </table>
         * @see #CaptureSignatureView_exampleColor
         * @see #CaptureSignatureView_exampleDimension
         * @see #CaptureSignatureView_exampleDrawable
         * @see #CaptureSignatureView_exampleString
         */
        public static final int[] CaptureSignatureView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        /**
         * <p>This symbol is the offset where the {@link micros.opera.android.R.attr#exampleColor}
         * attribute's value can be found in the {@link #CaptureSignatureView} array.
         * 
         * <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
         * "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
         * "<code>#<i>aarrggbb</i></code>".
         * 
         * @attr name micros.opera.android:exampleColor
         */
        public static final int CaptureSignatureView_exampleColor = 2;
        /**
         * <p>This symbol is the offset where the {@link micros.opera.android.R.attr#exampleDimension}
         * attribute's value can be found in the {@link #CaptureSignatureView} array.
         * 
         * <p>May be a dimension value, which is a floating point number appended with a
         * unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (density-independent pixels),
         * sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
         * 
         * @attr name micros.opera.android:exampleDimension
         */
        public static final int CaptureSignatureView_exampleDimension = 1;
        /**
         * <p>This symbol is the offset where the {@link micros.opera.android.R.attr#exampleDrawable}
         * attribute's value can be found in the {@link #CaptureSignatureView} array.
         * 
         * <p>May be a reference to another resource, in the form
         * "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a framework 
         * "<code>@android:[<i>type</i>:]<i>name</i></code>" resource.
         * 
         * @attr name micros.opera.android:exampleDrawable
         */
        public static final int CaptureSignatureView_exampleDrawable = 3;
        /**
         * <p>This symbol is the offset where the {@link micros.opera.android.R.attr#exampleString}
         * attribute's value can be found in the {@link #CaptureSignatureView} array.
         * 
         * 
         * @attr name micros.opera.android:exampleString
         */
        public static final int CaptureSignatureView_exampleString = 0;
    }
    public static final class xml {
        public static final int preferences = 0x7f040000;
    }
    public static final class string {
        public static final int app_name = 0x7f080000;
        public static final int device_connected = 0x7f080001;
        public static final int device_disconnected = 0x7f080002;
        public static final int no_btn = 0x7f080003;
        /**  Title for the Settings Category which contains miscellaneous options 
         */
        public static final int pref_cat_misc = 0x7f080004;
        /**  Title for the Settings Category which contains swipe options 
         */
        public static final int pref_cat_swiper = 0x7f080005;
        public static final int pref_cat_url = 0x7f080006;
        /**  Title of the Client ID preference 
         */
        public static final int pref_client_id = 0x7f080007;
        /**  Subtext of the Client ID preference 
         */
        public static final int pref_client_id_desc = 0x7f080008;
        /**  The key for the Client ID preference, which matches the key in shared_prefs 
         */
        public static final int pref_client_id_key = 0x7f080009;
        /**  Title of the server preference 
         */
        public static final int pref_server = 0x7f08000a;
        /**  Subtext of the server preference 
         */
        public static final int pref_server_desc = 0x7f08000b;
        /**  The key for the server preference, which matches the key in shared_prefs 
         */
        public static final int pref_server_key = 0x7f08000c;
        public static final int pref_ssl = 0x7f08000d;
        public static final int pref_ssl_desc = 0x7f08000e;
        public static final int pref_ssl_key = 0x7f08000f;
        /**  Title of the swiper preference 
         */
        public static final int pref_swiper = 0x7f080010;
        /**  Subtext of the swiper preference 
         */
        public static final int pref_swiper_desc = 0x7f080011;
        /**  The key for the swipe preference, which matches the key in shared_prefs 
         */
        public static final int pref_swiper_key = 0x7f080012;
        /**  Title of the workstation id preference 
         */
        public static final int pref_workstation_id = 0x7f080013;
        /**  The key for the workstation id preference, which matches the key in shared_prefs 
         */
        public static final int pref_workstation_id_key = 0x7f080014;
        public static final int settings = 0x7f080015;
        public static final int swipe_prompt_cancel_btn = 0x7f080016;
        /**  Text of the message shown on the Swipe Reader prompt, shown while waiting for a swipe 
         */
        public static final int swipe_prompt_message = 0x7f080017;
        /**  Text of the title shown on the Swipe Reader prompt, shown while waiting for a swipe 
         */
        public static final int swipe_prompt_title = 0x7f080018;
        /**  Text of the message shown on the Swipe Reader prompt, on timeout 
         */
        public static final int swipe_timeout_prompt_message = 0x7f080019;
        /**  Text of the title shown on the Swipe Reader prompt, on timeout 
         */
        public static final int swipe_timeout_prompt_title = 0x7f08001a;
        /**  Message shown when the swiper is in a loading state 
         */
        public static final int swiper_restart = 0x7f08001b;
        public static final int url_default_app_name = 0x7f08001c;
        /**  The default URL to load, if nothing is specified in the config resource 
         */
        public static final int url_default_app_target = 0x7f08001d;
        public static final int yes_btn = 0x7f08001e;
    }
    public static final class raw {
        public static final int umcfg = 0x7f050000;
    }
    public static final class menu {
        public static final int menu = 0x7f090000;
    }
    public static final class layout {
        public static final int capture_signature_view = 0x7f030000;
        public static final int main = 0x7f030001;
        public static final int opera9 = 0x7f030002;
    }
    public static final class id {
        public static final int config_menu = 0x7f070000;
        public static final int layoutContainer = 0x7f070002;
        public static final int settingsButton = 0x7f070004;
        public static final int webView = 0x7f070003;
        public static final int welcome_text = 0x7f070001;
    }
    public static final class drawable {
        public static final int ic_action_settings = 0x7f020000;
        public static final int ic_launcher = 0x7f020001;
    }
    /**
     * Attribute declarations.
     */
    public static final class attr {
        /**  example attribute to show how to add parameters to custom views
         <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
                "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
                "<code>#<i>aarrggbb</i></code>".
         
         <p>This may also be a reference to a resource (in the form
                "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
                theme attribute (in the form
                "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
                containing a value of this type.
         
         @attr name micros.opera.android:exampleColor
         */
        public static final int exampleColor = 0x7f010002;
        /**  example dimension
         <p>May be a dimension value, which is a floating point number appended with a
                unit such as "<code>14.5sp</code>".
                Available units are: px (pixels), dp (density-independent pixels),
                sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
         
         <p>This may also be a reference to a resource (in the form
                "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
                theme attribute (in the form
                "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
                containing a value of this type.
         
         @attr name micros.opera.android:exampleDimension
         */
        public static final int exampleDimension = 0x7f010001;
        /**  example drawable
         <p>May be a reference to another resource, in the form
                "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or to
                a theme attribute in the form
                "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         
         @attr name micros.opera.android:exampleDrawable
         */
        public static final int exampleDrawable = 0x7f010003;
        /**  example string attribute
         
         <p>This may also be a reference to a resource (in the form
                "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
                theme attribute (in the form
                "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
                containing a value of this type.
         
         @attr name micros.opera.android:exampleString
         */
        public static final int exampleString = 0x7f010000;
    }
    public static final class array {
        public static final int message_handler_classes = 0x7f060000;
        public static final int mtablet_swiper_classes = 0x7f060001;
        public static final int mtablet_swiper_names = 0x7f060002;
        public static final int swiper_classes = 0x7f060003;
        public static final int swiper_names = 0x7f060004;
    }
}
