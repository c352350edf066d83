package net.brirodor.util;

/**
 * The version of an application, reported by its own main and on a verbose run's first line.
 */
public abstract class VersionInfoBase {
	
	private final String company;
	private final String version;
	private final String status;
	private final String created;
	
	protected VersionInfoBase(final String company, final String version, final String status,
			final String created) {
		this.company = company;
		this.version = version;
		this.status = status;
		this.created = created;
	}
	
	public void doMain(final String[] args) {
		System.out.println(this);
	}
	
	public String toString() {
		return "Version "+this.version+" ("+this.status+"), created "+this.created+", "+this.company;
	}
}
