package unnamed;

/**
 * Told when an ApiRequest completes, and of each FeedItem a request reads.
 */
public interface CallbackHandler
{

	public abstract void onRequestComplete(ApiRequest request);

	public abstract void onFeedItem(FeedItem item);
}
