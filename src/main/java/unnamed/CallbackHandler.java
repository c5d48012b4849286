package unnamed;

/**
 * Receives layout changes per ApiRequest and data changes per FeedItem.
 */
public interface CallbackHandler
{

	public abstract void onLayoutChanged(ApiRequest apirequest);

	public abstract void onDataChanged(FeedItem feeditem);
}
