package com.calvitro.commons.configuration;

import java.io.Serializable;

import javax.annotation.concurrent.Immutable;

/**
 * Defines a specific version of a certain application.
 */
@Immutable
public class AppVersion implements Serializable {
	/**
	 * Fixed so serialized instances stay readable while the fields keep their shape.
	 */
	private static final long serialVersionUID = -2028045696065288277L;
	private static final int APP_VERSION_PARTS = 3;
	private final String groupId;
	private final String artifactId;
	private final String version;

	private final String appVersionId;

	/**
	 * initializes
	 * 
	 * @param groupId
	 *            application group identification
	 * @param artifactId
	 *            application artifact identification
	 * @param version
	 *            application version
	 */
	public AppVersion(final String groupId, final String artifactId, final String version) {
		this.groupId = groupId;
		this.artifactId = artifactId;
		this.version = version;
		// Built once here; equals and hashCode rely only on this joined id. Example: "g", "a",
		// "1.0" gives "g:a:1.0".
		this.appVersionId = groupId + ":" + artifactId + ":" + version;
	}

	/**
	 * Converts the given appVersionId to {@link AppVersion} object
	 * 
	 * @param appVersionId
	 *            application version id string representation
	 * @return AppVersion object instance
	 * @throws IllegalArgumentException
	 *             the given appVersionId is not a valid value
	 */
	public static AppVersion valueOf(final String appVersionId) {
		if ((appVersionId == null) || appVersionId.isEmpty()) {
			throw new IllegalArgumentException("AppVersionId must be not empty");
		}
		// split drops trailing empty parts, so "g:a:" yields two parts and is rejected, while
		// "g::1" yields three with an empty artifactId and is accepted.
		String[] splittedVersionId = appVersionId.split(":");
		// Any part containing ':' makes more than three pieces and is rejected.
		if (splittedVersionId.length != APP_VERSION_PARTS) {
			throw new IllegalArgumentException("AppVersionId must be in the format groupId:artifactId:version");
		}
		return new AppVersion(splittedVersionId[0], splittedVersionId[1], splittedVersionId[2]);
	}

	/**
	 * @return group id
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * @return artifact id
	 */
	public String getArtifactId() {
		return artifactId;
	}

	/**
	 * @return version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @return "group:artifact:version" representation
	 */
	public String getAppVersionId() {
		return appVersionId;
	}

	/**
	 * Two versions are equal when their joined ids match, so ("a:b","c","d") equals
	 * ("a","b:c","d") since both give "a:b:c:d".
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof AppVersion) {
			final AppVersion other = (AppVersion) obj;
			return this.getAppVersionId().equals(other.getAppVersionId());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return getAppVersionId().hashCode();
	}

	@Override
	public String toString() {
		return "AppVersion(" + getAppVersionId() + ")";
	}

}
