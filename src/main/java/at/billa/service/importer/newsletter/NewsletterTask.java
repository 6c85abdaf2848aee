/*
 * Converts newsletter topics from the API into the app's Topic objects.
 */
package at.billa.service.importer.newsletter;

import at.service.rewe.bizapi.model.NewsletterTopic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Newsletter topics of the customer API as stored topics.
 */
public class NewsletterTask {

    /**
     * Keeps the input order; an empty list gives an empty collection, and a null list throws
     * NullPointerException.
     */
    public static Collection<Topic> newsletterTopicToTopic(List<NewsletterTopic> topics) {
        Collection<Topic> result = new ArrayList<>();
        for (NewsletterTopic topic : topics) {
            result.add(new Topic(topic.topicId, topic.name));
        }
        return result;
    }
}
