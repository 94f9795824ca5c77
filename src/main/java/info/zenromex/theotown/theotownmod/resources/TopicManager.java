package info.zenromex.theotown.theotownmod.resources;

import info.zenromex.theotown.theotownmod.stapel2d.util.ProbabilitySelector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Singleton holding the topics shown while the player waits. A topic is a string id with a
 * weight; a topic with days is a candidate only on those days.
 */
public final class TopicManager {

	private static TopicManager instance;

	private List<Topic> topics = new ArrayList<Topic>();
	private int topicId;

	private TopicManager() {
	}

	public static TopicManager getInstance() {
		if (instance == null)
			instance = new TopicManager();
		return instance;
	}

	/**
	 * @return the new topic, with weight 1 and no days, so that the caller can change both
	 */
	public final synchronized Topic addTopic(int stringId) {
		Topic topic = new Topic(stringId);
		topics.add(topic);
		return topic;
	}

	/**
	 * @return string id of the topic chosen by the last pickRandomTopic
	 */
	public final int getTopicId() {
		return topicId;
	}

	/**
	 * Chooses among the topics allowed today, each with a chance in proportion to its weight. The
	 * previous choice stays when no topic is allowed.
	 */
	public final synchronized void pickRandomTopic() {
		Calendar today = Calendar.getInstance();
		int day = today.get(Calendar.DAY_OF_MONTH);
		int month = today.get(Calendar.MONTH);

		ProbabilitySelector<Topic> selector = new ProbabilitySelector<Topic>(Resources.RND);
		for (int i = 0; i < topics.size(); i++) {
			Topic topic = topics.get(i);
			if (topic.isAllowedOn(day, month))
				selector.insert(topic, topic.weight);
		}
		if (selector.hasResult())
			topicId = selector.selected.stringId;
	}

	public static final class Topic {
		public float weight = 1;
		private int stringId;
		/**
		 * Allowed days, each packed as month * 32 + day of month; empty means every day.
		 */
		private List<Integer> days = new ArrayList<Integer>();

		private Topic(int stringId) {
			this.stringId = stringId;
		}

		/**
		 * @param month 0-based like Calendar.MONTH, so 3 is April
		 */
		public final void addDay(int dayOfMonth, int month) {
			days.add(month * 32 + dayOfMonth);
		}

		/**
		 * Adds count consecutive days starting at the given one; the days run on into the next
		 * month and year, so 31 December for 2 days also gives 1 January.
		 */
		public final void addDays(int dayOfMonth, int month, int count) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(2000, month, dayOfMonth);
			for (int i = 0; i < count; i++) {
				addDay(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH));
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

		private boolean isAllowedOn(int dayOfMonth, int month) {
			return days.isEmpty() || days.contains(month * 32 + dayOfMonth);
		}
	}
}
