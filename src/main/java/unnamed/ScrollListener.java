package unnamed;

public interface ScrollListener {
	public abstract void onComplete();
	public abstract void onStep();
}
