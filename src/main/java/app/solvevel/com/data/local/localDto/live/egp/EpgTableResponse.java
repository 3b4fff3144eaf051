/*
 * Holds an EPG listing that can be filled from XML through Simple XML annotations or from JSON
 * through Gson, carrying the generator attributes and the programme entries.
 */
package app.solvevel.com.data.local.localDto.live.egp;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class EpgTableResponse {
    /**
     * Both generator attributes are optional and start as empty strings, so their getters return
     * empty text rather than null when the XML omits them.
     */
    @Attribute(required = false, name = "generator-info-name")
    String generatorInfoName = "";

    @Attribute(required = false, name = "generator-info-url")
    String generatorInfoUrl = "";

    /**
     * JSON supplies this list under "epg_listings". XML supplies it as repeated inline "programme"
     * elements with no wrapper element.
     */
    @SerializedName("epg_listings")
    @ElementList(name = "programme", inline = true)
    List<EpgChannelModel> programme;

    public String getGeneratorInfoName() {
        return this.generatorInfoName;
    }

    public String getGeneratorInfoUrl() {
        return this.generatorInfoUrl;
    }

    public List<EpgChannelModel> getProgramme() {
        return this.programme;
    }

    public void setGeneratorInfoName(String generatorInfoName) {
        this.generatorInfoName = generatorInfoName;
    }

    public void setGeneratorInfoUrl(String generatorInfoUrl) {
        this.generatorInfoUrl = generatorInfoUrl;
    }

    public void setProgramme(List<EpgChannelModel> programme) {
        this.programme = programme;
    }
}
