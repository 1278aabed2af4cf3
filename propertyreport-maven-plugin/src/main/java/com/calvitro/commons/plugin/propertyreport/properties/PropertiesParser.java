/*
 * Turns a properties stream into one Property per key, using the bracket properties library. For
 * each key it rebuilds the value with backslash-newline continuations, the raw comment lines and
 * the key/value line. It also derives a cleaned description from the comments and sets a highlight
 * flag when any comment contains @highlight. The project name and resource path passed in are
 * stored on every result.
 */
package com.calvitro.commons.plugin.propertyreport.properties;

import asia.redact.bracket.properties.Properties;
import asia.redact.bracket.properties.ValueModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.Charsets;

public class PropertiesParser {

    /**
     * Index 0 is the marker that recreateComments prefixes to lines; filterComments strips either
     * marker.
     */
    private static final char[] COMMENT_CHARS = {'#', '!'};
    private static final String HIGHLIGHT_PREFIX = "@highlight";
    private static final String COMMENT_TITLE_PREFIX = "##";

    static {
        // configuration of lib
        Properties.Factory.mode = Properties.Mode.Line;
    }

    public List<Property> parsePropertiesStream(final String projectName, final String resourcePath,
            final InputStream propertiesFile) throws IOException {
        final List<Property> result = new ArrayList<>();

        // Decoded as UTF-8; closing the stream is left to the caller, which is PropertiesResolver.
        final Properties props = Properties.Factory.getInstance(propertiesFile, Charsets.UTF_8);

        String propertyKey;
        ValueModel propertyValue;

        // Result order follows the iteration order of the library's property map.
        for (final Map.Entry<String, ValueModel> prop : props.getPropertyMap().entrySet()) {

            propertyKey = prop.getKey();
            propertyValue = prop.getValue();

            final PropertyBuilder builder = new PropertyBuilder(projectName);
            builder.key(propertyKey);
            builder.defaultValue(recreateValue(propertyValue));
            // Comment lines are added to the raw text before the key/value line, because the
            // builder appends in call order; this puts the key line last.
            builder.descriptionLines(filterComments(propertyValue.getComments()));
            builder.rawLines(recreateComments(propertyValue.getComments()));
            builder.rawLine(recreateKeyValue(propertyKey, propertyValue));
            if (commentsContainHighlightFlag(propertyValue.getComments())) {
                builder.highlight();
            }
            builder.resource(resourcePath);

            result.add(builder.build());
        }

        return result;
    }

    private boolean commentsContainHighlightFlag(final List<String> comments) {
        for (final String comment : comments) {
            if (comment.contains(HIGHLIGHT_PREFIX)) {
                return true;
            }
        }
        return false;
    }

    private List<String> filterComments(final List<String> comments) {
        final List<String> result = new ArrayList<>();
        String filteredComment;

        for (final String comment : comments) {
            filteredComment = comment;

            if (filteredComment.contains(HIGHLIGHT_PREFIX)) {
                filteredComment = filteredComment.replace(HIGHLIGHT_PREFIX, "");
            }

            filteredComment = filteredComment.trim();

            // The ## check runs after the marker is removed and the line is trimmed, so
            // "@highlight ## Title" is also dropped.
            if (filteredComment.startsWith(COMMENT_TITLE_PREFIX)) {
                continue;
            }

            // Only one leading marker is removed, so "#!x" becomes "!x".
            if (filteredComment.startsWith(String.valueOf(COMMENT_CHARS[0]))
                    || filteredComment.startsWith(String.valueOf(COMMENT_CHARS[1]))) {
                filteredComment = filteredComment.substring(1);
            }

            filteredComment = filteredComment.trim();

            if (filteredComment.isEmpty()) {
                continue;
            }

            result.add(filteredComment);
        }

        return result;
    }

    private String recreateKeyValue(final String key, final ValueModel valueModel) {
        final StringBuilder result = new StringBuilder();
        // The separator reported by the library is kept, so the raw line mirrors the source, for
        // example a=1 or a:1.
        result.append(key).append(valueModel.getSeparator()).append(recreateValue(valueModel));
        return result.toString();
    }

    private String recreateValue(final ValueModel valueModel) {
        final StringBuilder result = new StringBuilder();

        final List<String> values = valueModel.getValues();

        // Values ["a","b"] become a, backslash, newline, b; a single value is unchanged and an
        // empty list gives "".
        for (int i = 0; i < values.size(); i++) {
            result.append(values.get(i));

            if (i < values.size() - 1) {
                result.append("\\\n");
            }
        }

        return result.toString();
    }

    /**
     * Each comment is trimmed and prefixed with #. Blank lines and ## titles get no space, so ""
     * becomes "#" and "## Title" becomes "### Title", while "x" becomes "# x".
     */
    private List<String> recreateComments(final List<String> comments) {
        final List<String> result = new ArrayList<>();

        for (String comment : comments) {
            comment = comment.trim();
            if (comment.isEmpty() || comment.startsWith(COMMENT_TITLE_PREFIX)) {
                comment = COMMENT_CHARS[0] + comment;
            } else {
                comment = COMMENT_CHARS[0] + " " + comment;
            }
            result.add(comment);
        }

        return result;
    }
}
