/*
 * Simple XML and Gson fill these fields by reflection. Non-strict mode skips unknown elements and
 * attributes, and every field left absent stays null.
 */
package app.solvevel.com.data.local.localDto.live.egp;

import com.google.gson.annotations.SerializedName;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One XMLTV programme: times as XMLTV text (e.g. "20240101120000 +0000"), the channel id and the
 * title. Gson reads the same names from JSON.
 */
@Root(name = "programme", strict = false)
public class EpgChannelModel {
    /**
     * Start and stop stay as text; nothing here parses them into times.
     */
    @Attribute(name = "start", required = false)
    @SerializedName("start")
    String start;

    @Attribute(name = "stop", required = false)
    @SerializedName("stop")
    String stop;

    @Attribute(name = "channel", required = false)
    @SerializedName("channel")
    String channel;

    @Element(name = "title", required = false)
    @SerializedName("title")
    String title;

    /**
     * The getters return fields as read, null included, so callers must handle a missing title or
     * time.
     */
    public String getStart() {
        return this.start;
    }

    public String getStop() {
        return this.stop;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getTitle() {
        return this.title;
    }
}
