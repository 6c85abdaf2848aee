/*
 * ORMLite maps this class to the cmscontent table and builds rows through the no-argument
 * constructor. CmsContentConverter fills the other constructor with a name and the list of
 * paragraphs.
 */
package at.billa.service.cms.getcmscontent.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

/**
 * A named CMS content (e.g. "StartScreenWidgetConfig", "Contact") with its paragraphs.
 */
@DatabaseTable(tableName = "cmscontent")
public class GetCmsContent {

    /**
     * Set by the database when the row is stored, so it stays 0 for a content that is not stored
     * yet.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = true)
    private String name;

    /**
     * Eager, so the paragraphs are read together with each content row.
     */
    @ForeignCollectionField(eager = true)
    private Collection<GetCmsContentParagraph> paragraphs;

    public GetCmsContent() {
    }

    public GetCmsContent(String name, Collection<GetCmsContentParagraph> paragraphs) {
        this.name = name;
        this.paragraphs = paragraphs;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Collection<GetCmsContentParagraph> getParagraphs() {
        return paragraphs;
    }
}
