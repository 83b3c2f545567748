package unnamed;

public interface SyncListener {
	public abstract void onSyncStart();
	public abstract void onSyncEnd();
}
