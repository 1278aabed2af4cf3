/*
 * Turns a groupId:artifactId:version string into an immutable Artifact, or builds one from three
 * given parts, and toString renders it back in the same colon form. Both factories throw
 * ArtifactParseException on null input.
 */
package com.calvitro.commons.configuration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Artifact {
	private static final Logger LOG = LoggerFactory.getLogger(Artifact.class);

	/**
	 * Group 3 allows no colon, space, hyphen or parenthesis, so in "g:a:1.0 - note" the optional
	 * group 4 takes " - note", which parse drops.
	 */
	private static final Pattern NAME_PATTERN = Pattern.compile("^([^:]+):([^:]+):([^:( - )]+)( - .*)?$");

	private final String groupId;
	private final String artifactId;
	private final String version;

	private Artifact(final String groupId, final String artifactId, final String version) {
		this.groupId = groupId;
		this.artifactId = artifactId;
		this.version = version;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getArtifactId() {
		return artifactId;
	}

	public String getVersion() {
		return version;
	}

	public String toString() {
		return getGroupId() + ":" + getArtifactId() + ":" + getVersion();
	}

	public static Artifact parse(final String name) throws ArtifactParseException {
		if (name == null) {
			throw new ArtifactParseException("Name must not be null.");
		}
		final Matcher matcher = NAME_PATTERN.matcher(name);
		if (matcher.matches()) {
			final String groupId = matcher.group(1);
			final String artifactId = matcher.group(2);
			final String version = matcher.group(3);
			final Artifact art = new Artifact(groupId, artifactId, version);
			LOG.debug("determined artifact name: " + art.toString());
			return art;
		}
		// A string that does not match, such as "g:a:1.0-SNAPSHOT", ends up here.
		throw new ArtifactParseException("Failed to parse artifact string '" + name + "'.");
	}

	/**
	 * Unlike parse, the parts are not checked against the pattern.
	 */
	public static Artifact create(String groupId, String artifactId, String version) {
		if (groupId == null) {
			throw new ArtifactParseException("GroupId must not be null.");
		}
		if (artifactId == null) {
			throw new ArtifactParseException("ArtifactId must not be null.");
		}
		if (version == null) {
			throw new ArtifactParseException("Version must not be null.");
		}
		return new Artifact(groupId, artifactId, version);
	}
}
