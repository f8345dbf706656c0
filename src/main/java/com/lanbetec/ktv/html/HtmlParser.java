/*
 * Turns an HTML string into a Spanned using the TagSoup SAX parser, with HtmlContentHandler
 * receiving the callbacks and appending whitespace-collapsed text to one SpannableStringBuilder.
 * Only a, app_a and h1 to h6 tags are styled; any other tag contributes just its text. A start tag
 * places a zero-width marker object at the current end of the text, and the matching end tag finds
 * the last marker of that class, removes it and sets the real span from the marker's position to
 * the current end. Each fromHtml call builds a new Parser and handler, and only the HTMLSchema is
 * shared between calls.
 */
package com.lanbetec.ktv.html;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ParagraphStyle;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import java.io.IOException;
import java.io.StringReader;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * Html 解析器
 */
public class HtmlParser {
    /**
     * The holder class is loaded on first use, so one HTMLSchema is created lazily and reused by
     * every parse.
     */
    private static class ReaderHolder {
        private static final HTMLSchema sharedInstance = new HTMLSchema();
    }

    /**
     * Runs synchronously and returns the finished Spanned; a new Parser per call keeps parse state
     * from leaking between calls.
     */
    public static Spanned fromHtml(String htmlString) {
        Parser reader = new Parser();

        try {
            // Parse with the HTML schema.
            reader.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", ReaderHolder.sharedInstance);
        } catch (SAXNotRecognizedException e) {
            // Schema property errors are rethrown unchecked so that callers need no
            // checked-exception handling.
            throw new RuntimeException(e);
        } catch (SAXNotSupportedException e) {
            throw new RuntimeException(e);
        }

        HtmlContentHandler htmlContent = new HtmlContentHandler(htmlString, reader);
        return htmlContent.build();
    }

    /**
     * Collects all output in the text builder while the reader streams callbacks; html and reader
     * are kept only so that build can start the parse.
     */
    static class HtmlContentHandler implements ContentHandler {
        private String html;
        private SpannableStringBuilder text;
        private XMLReader reader;

        public HtmlContentHandler(String htmlString, Parser reader) {
            this.html = htmlString;
            this.text = new SpannableStringBuilder();
            this.reader = reader;
        }

        /**
         * The text builder is never cleared, so a second call on the same handler would append a
         * second copy of the parsed content.
         */
        public Spanned build() {
            reader.setContentHandler(this);
            try {
                reader.parse(new InputSource(new StringReader(html)));
            } catch (IOException e) {
                throw new RuntimeException(e);
            } catch (SAXException e) {
                throw new RuntimeException(e);
            }

            // Fix up ParagraphStyle in spans since they should not cover the final newlines in the
            // paragraph.
            Object[] paragraphs = text.getSpans(0, text.length(), ParagraphStyle.class);
            // Pulls a paragraph span's end back by one when it ends in two newlines; e.g. a span
            // over "Title\n\n" (0 to 7) becomes 0 to 6, and a span left empty is removed.
            for (int i = 0; i < paragraphs.length; ++i) {
                int start = text.getSpanStart(paragraphs[i]);
                int end = text.getSpanEnd(paragraphs[i]);
                // Needs at least two characters before end so that charAt never reads a negative
                // index.
                if (end - 2 >= 0) {
                    if (text.charAt(end - 1) == '\n' && text.charAt(end - 2) == '\n') {
                        --end;
                    }
                }
                if (end == start) {
                    text.removeSpan(paragraphs[i]);
                } else {
                    text.setSpan(paragraphs[i], start, end, Spannable.SPAN_PARAGRAPH);
                }
            }
            return text;
        }

        /**
         * Zero-width marker that carries the href from a start tag to its end tag; a and app_a
         * both use it.
         */
        private static class LinkHolder {
            public String href;

            public LinkHolder(String href) {
                this.href = href;
            }
        }

        /**
         * Tag names match case-insensitively; a heading is two characters, h or H and a digit 1 to
         * 6, and the level is digit minus '1', so h1 is 0 and h6 is 5, indexing headingScales.
         */
        private void handleStartTag(String tag, Attributes attributes) {
            if (tag.equalsIgnoreCase("a")) {
                startLinkSpan(text, attributes);
            } else if (tag.equalsIgnoreCase("app_a")) {
                startAppSpan(text, attributes);
            } else if (tag.length() == 2 &&
                   Character.toLowerCase(tag.charAt(0)) == 'h' &&
                       tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
                // Puts the heading on its own block before the marker is placed at the new end.
                ensureBlankLine(text);
                attachSpanAtEnd(text, new HeadingLevel(tag.charAt(1) - '1'));
            }
        }

        private void handleEndTag(String tag) {
            if (tag.equalsIgnoreCase("a")) {
                endLinkSpan(text);
            } else if (tag.equalsIgnoreCase("app_a")) {
                endAppSpan(text);
            } else if (tag.length() == 2 &&
                   Character.toLowerCase(tag.charAt(0)) == 'h' &&
                       tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
                // The blank line is appended before the span is closed, so endHeadingSpan has to
                // step back over these newlines.
                ensureBlankLine(text);
                endHeadingSpan(text);
            }
        }

        /** Ensure that we have a blank line, no matter what the surrounding text. */
        private static void ensureBlankLine(SpannableStringBuilder text) {
            // Cases: empty text gets nothing, text ending in "\n\n" gets nothing, text ending in
            // one "\n" gets one more, and any other text gets "\n\n"; e.g. "abc" becomes
            // "abc\n\n".
            int len = text.length();
            if (len >= 1 && text.charAt(len - 1) == '\n') {
                if (len >= 2 && text.charAt(len - 2) == '\n') {
                    return;
                }
                text.append("\n");
                return;
            }
            if (len == 0) {
                return;
            }
            text.append("\n\n");
        }

        /**
         * Takes the last element returned by getSpans as the span to close, or returns null when
         * no span of that class exists.
         */
        private static Object findLastSpan(Spanned text, Class kind) {
            Object[] objs = text.getSpans(0, text.length(), kind);
            if (objs.length == 0) {
                return null;
            }
            return objs[objs.length - 1];
        }

        private static void attachSpanAtEnd(SpannableStringBuilder text, Object span) {
            int len = text.length();
            // SPAN_MARK_MARK keeps a zero-length span at its point while later text is appended
            // after it, so its start still records where the tag opened.
            text.setSpan(span, len, len, Spannable.SPAN_MARK_MARK);
        }

        private static void startLinkSpan(SpannableStringBuilder text, Attributes attributes) {
            // Read with an empty namespace URI; the value is null when the tag has no href.
            String href = attributes.getValue("", "href");
            int len = text.length();
            text.setSpan(new LinkHolder(href), len, len, Spannable.SPAN_MARK_MARK);
        }

        private static void endLinkSpan(SpannableStringBuilder text) {
            int len = text.length();
            Object span = findLastSpan(text, LinkHolder.class);
            int where = text.getSpanStart(span);
            text.removeSpan(span);

            // No span is set when nothing was appended between the tags or when href was absent,
            // but the marker is removed either way.
            if (where != len) {
                LinkHolder holder = (LinkHolder) span;

                if (holder.href != null) {
                    text.setSpan(new URLSpan(holder.href),
                            where, len,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        /**
         * Uses the same LinkHolder marker as a, so an end tag of either kind closes whichever
         * LinkHolder findLastSpan returns.
         */
        private static void startAppSpan(SpannableStringBuilder text, Attributes attributes) {
            String href = attributes.getValue("", "href");
            int len = text.length();
            text.setSpan(new LinkHolder(href), len, len, Spannable.SPAN_MARK_MARK);
        }

        private static void endAppSpan(SpannableStringBuilder text) {
            int len = text.length();
            Object span = findLastSpan(text, LinkHolder.class);
            int where = text.getSpanStart(span);
            text.removeSpan(span);

            if (where != len) {
                LinkHolder holder = (LinkHolder) span;

                if (holder.href != null) {
                    // The only difference from endLinkSpan is that the range gets an AppSpan.
                    text.setSpan(new AppSpan(holder.href),
                            where, len,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        /**
         * Holds the zero-based heading index from the start tag until the end tag.
         */
        private static class HeadingLevel {
            private int level;

            public HeadingLevel(int level) {
                this.level = level;
            }
        }

        private static void endHeadingSpan(SpannableStringBuilder text) {
            int len = text.length();
            Object span = findLastSpan(text, HeadingLevel.class);

            int where = text.getSpanStart(span);
            text.removeSpan(span);

            // Back off not to change only the text, not the blank line.
            while (len > where && text.charAt(len - 1) == '\n') {
                len--;
            }

            // Example: for "Title\n\n" with where 0, len goes from 7 back to 5, so size and bold
            // cover only "Title"; a heading with no text gets neither span.
            if (where != len) {
                HeadingLevel h = (HeadingLevel) span;

                // h1 is drawn at 1.5 times the normal size and h6 at 1.0, which leaves h6 with
                // bold alone.
                text.setSpan(new RelativeSizeSpan(headingScales[h.level]),
                        where, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                text.setSpan(new StyleSpan(Typeface.BOLD),
                        where, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * Six entries, one for each of h1 to h6, indexed by HeadingLevel.level.
         */
        private static final float[] headingScales = {
            1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f
        };

        //////////////////////////////////////////////////////////////////////////////////
        // Callback methods
        @Override
        public void setDocumentLocator(Locator locator) {
        }
        /**
         * The document, locator and namespace-prefix callbacks have no effect on the output and
         * stay empty.
         */
        @Override
        public void startDocument() throws SAXException {
        }
        @Override
        public void endDocument() throws SAXException {
        }
        @Override
        public void startPrefixMapping(String s, String s1) throws SAXException {
        }
        @Override
        public void endPrefixMapping(String s) throws SAXException {
        }

        @Override
        public void startElement(String uri, String tag, String qname, Attributes attributes)
                throws SAXException {
            // Tag matching uses the local name passed here; uri and qname are ignored.
            handleStartTag(tag, attributes);
        }

        @Override
        public void endElement(String uri, String tag, String qname) throws SAXException {
            handleEndTag(tag);
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Only ' ' and '\n' count as whitespace: each run of them becomes a single space, and
            // other characters such as tabs are kept as they are. Example: text ending in "a" and
            // the chunk "  b\n c" appends " b c".
            StringBuilder sb = new StringBuilder();

            /*
             * Ignore whitespace that immediately follows other whitespace;
             * newlines count as spaces.
             */

            for (int i = 0; i < length; i++) {
                char c = ch[i + start];

                if (c == ' ' || c == '\n') {
                    char pred;
                    int len = sb.length();

                    // When this chunk has produced nothing yet, the end of the built text is
                    // checked instead, so runs split across callbacks still collapse; empty text
                    // counts as if it followed a newline, so leading whitespace is dropped.
                    if (len == 0) {
                        len = this.text.length();

                        if (len == 0) {
                            pred = '\n';
                        } else {
                           pred = this.text.charAt(len - 1);
                        }
                    } else {
                        pred = sb.charAt(len - 1);
                    }

                    if (pred != ' ' && pred != '\n') {
                        sb.append(' ');
                    }
                } else {
                    sb.append(c);
                }
            }

            this.text.append(sb);
        }

        /**
         * Whitespace that the parser reports as ignorable is discarded rather than appended.
         */
        @Override
        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        }

        @Override
        public void processingInstruction(String target, String data) throws SAXException {
        }

        /**
         * Entities that the parser skips add nothing to the text.
         */
        @Override
        public void skippedEntity(String name) throws SAXException {
        }
    }
}
