/*
 * Holds the goods and services section of the body: the detail lines followed by the summary
 * entries.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = {"items", "resumeDatas"})
public class ItemsData {

    // Each entry becomes a repeated DettaglioLinee element with no wrapper. A null list writes
    // none.
    private ArrayList<LineDetail> items;
    private ArrayList<ResumeData> resumeDatas;

    public ArrayList<LineDetail> getItems() {
        return items;
    }

    @XmlElement(name = "DettaglioLinee")
    public void setItems(ArrayList<LineDetail> items) {
        this.items = items;
    }

    public ArrayList<ResumeData> getResumeDatas() {
        return resumeDatas;
    }

    @XmlElement(name = "DatiRiepilogo")
    public void setResumeDatas(ArrayList<ResumeData> resumeDatas) {
        this.resumeDatas = resumeDatas;
    }
}
