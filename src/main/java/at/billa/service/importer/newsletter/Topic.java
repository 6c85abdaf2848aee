/*
 * An ORMLite row in "user_topics" that holds one newsletter topic and links to its owning User
 * through the parent column.
 */
package at.billa.service.importer.newsletter;

import at.billa.service.importer.login.model.User;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user_topics")
public class Topic {

    /**
     * Stores the parent's id, its email; auto-refresh loads the rest of the User whenever a Topic
     * is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private User parent;

    /**
     * Unique over the whole table, so one topic id cannot be stored for two different users.
     */
    @DatabaseField(canBeNull = false, unique = true)
    private int topicId;

    @DatabaseField(canBeNull = false)
    private String name;

    public Topic() {
    }

    public Topic(int topicId, String name) {
        this.topicId = topicId;
        this.name = name;
    }

    public static Topic create(int id, String name) {
        return new Topic(id, name);
    }

    public void setParent(User parent) {
        this.parent = parent;
    }

    /**
     * Compares topicId and name only and ignores parent, so the same topic held by two users
     * counts as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Topic.class != o.getClass()) return false;

        Topic topic = (Topic) o;

        if (topicId != topic.topicId) return false;
        return name != null ? name.equals(topic.name) : topic.name == null;
    }

    @Override
    public int hashCode() {
        int result = topicId;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
