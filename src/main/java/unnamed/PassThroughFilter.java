package unnamed;

public final class PassThroughFilter implements Charset {
	public final String filter(final String s) {
		return s;
	}

	public final boolean isEnabled() {
		return true;
	}

	public final boolean accepts(final char c) {
		return true;
	}
}
