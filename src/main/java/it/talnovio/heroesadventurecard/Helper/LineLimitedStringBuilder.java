/*
 * Keeps the most recent maxLines lines, each followed by a <br> marker.
 */
package it.talnovio.heroesadventurecard.Helper;

public class LineLimitedStringBuilder {
    private StringBuilder stringBuilder;
    private int maxLines;

    public LineLimitedStringBuilder(int maxLines) {
        this.maxLines = maxLines;
        this.stringBuilder = new StringBuilder();
    }

    public void appendLine(String line) {
        stringBuilder.append(line).append("<br>");
        enforceLineLimit();
    }

    private void enforceLineLimit() {
        // With maxLines 2, appending a, b and c leaves b<br>c<br>. An appended line that itself
        // contains <br> counts as several lines.
        String[] lines = stringBuilder.toString().split("<br>");
        if (lines.length > maxLines) {
            stringBuilder = new StringBuilder();
            for (int i = lines.length - maxLines; i < lines.length; i++) {
                stringBuilder.append(lines[i]).append("<br>");
            }
        }
    }

    public String getText() {
        return stringBuilder.toString();
    }
}
