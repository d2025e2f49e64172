/*
 * Turns an XML reply into a small in-memory tree, then into a RequestError or a RequestResult.
 * parse builds the tree with a SAX handler that keeps a stack of open elements, then checks the
 * root's name. A "nok" root becomes the error, and any other root goes to the subclass's read,
 * with an "em" child attached to the result as an emergency message. Attributes are ignored, so
 * every value a subclass reads must be an element.
 */
package com.telvinor.android.requests.parser.xml;

import com.telvinor.android.data.EmergencyMessage;
import com.telvinor.android.repositories.config.country.LocalizedTranslations;
import com.telvinor.android.requests.parser.RequestParser;
import com.telvinor.android.requests.result.RequestError;
import com.telvinor.android.requests.result.RequestResult;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a reply with SAX into a tree of elements. An error reply (root "nok") becomes the error,
 * anything else the result of {@link #read(Node)}; an "em" child becomes its emergency message.
 */
public abstract class XMLRequestParser extends RequestParser {

    /** An element: its name, text and child elements. */
    protected static final class Node {
        final String name;
        final StringBuilder text = new StringBuilder();
        final List<Node> children = new ArrayList<>();

        Node(String name) {
            this.name = name;
        }

        /**
         * Returns the first child with that name in document order, or null; later children of the
         * same name are reachable only through children.
         */
        Node child(String childName) {
            for (Node child : children) {
                if (child.name.equals(childName)) {
                    return child;
                }
            }
            return null;
        }

        /**
         * Always returns a new list, empty when no child matches, so callers may change it.
         */
        List<Node> children(String childName) {
            List<Node> list = new ArrayList<>();
            for (Node child : children) {
                if (child.name.equals(childName)) {
                    list.add(child);
                }
            }
            return list;
        }

        /** The trimmed text of the named child, or null without it. */
        String text(String childName) {
            Node child = child(childName);
            return child == null ? null : child.text.toString().trim();
        }

        /**
         * True only for the exact trimmed texts "1" and "true"; a missing child, "0", "yes" or
         * "TRUE" all give false.
         */
        boolean flag(String childName) {
            return "1".equals(text(childName)) || "true".equals(text(childName));
        }
    }

    protected abstract RequestResult read(Node root);

    @Override
    public void parse(InputSource source) throws IOException {
        final Deque<Node> open = new ArrayDeque<>();
        // A nameless holder sits above the real root, so the handler always has a parent to add
        // to, and the reply's root ends up as this holder's first child.
        final Node document = new Node("");
        open.push(document);
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(source, new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    Node node = new Node(qName);
                    // Each element is attached to its parent before it is pushed, which keeps the
                    // tree in document order.
                    open.peek().children.add(node);
                    open.push(node);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    open.pop();
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    // SAX may deliver one element's text in several pieces, so the text is
                    // appended. Whitespace around child elements lands in the parent's text too,
                    // which is why text() trims.
                    open.peek().text.append(ch, start, length);
                }
            });
        } catch (SAXException | ParserConfigurationException e) {
            // A malformed reply or a failing parser setup becomes an error with code -1 and the
            // exception's message; an IOException from the source passes to the caller instead.
            RequestError error = new RequestError();
            error.setErrorCode("-1");
            error.setErrorMessage(e.getMessage());
            setError(error);
            return;
        }
        // After a successful SAX parse the holder has exactly one child, because well-formed XML
        // has a single root.
        Node root = document.children.get(0);
        if (root.name.equals("nok")) {
            // An error reply must contain an error element, or the next line throws
            // NullPointerException. The code comes from errorid, and the message from errortext,
            // or from errorMessage when errortext is missing.
            Node node = root.child("error");
            RequestError error = new RequestError();
            error.setErrorCode(node.text("errorid"));
            error.setErrorMessage(node.text("errortext") != null ? node.text("errortext") : node.text("errorMessage"));
            Node extra = node.child("errorextra");
            if (extra != null) {
                error.setErrorTimes(extra.text("start"), extra.text("end"));
            }
            setError(error);
            return;
        }
        // read runs only for replies that are not errors. The emergency message is set afterwards
        // on the object read returned, so read must not return null when em is present.
        result = read(root);
        Node em = root.child("em");
        if (em != null) {
            com.telvinor.android.repositories.service.EmergencyMessage message = new com.telvinor.android.repositories.service.EmergencyMessage();
            message.setEmergencyExit(em.flag("ex"));
            // A missing download link becomes an empty string, while missing titles, messages or
            // buttons stay null through translations.
            message.setDownloadLink(em.text("dl") != null ? em.text("dl") : "");
            Node extras = em.child("ext");
            if (extras != null) {
                message.setTitles(translations(extras.child("tt")));
                message.setMessages(translations(extras.child("ms")));
                message.setButtons(translations(extras.child("bt")));
            }
            result.setEmergencyMessage(new EmergencyMessage(message));
        }
    }

    /**
     * Each child element's name becomes a language key and its trimmed text the value; for example
     * tt with a child en holding Closed maps en to Closed.
     */
    private static LocalizedTranslations translations(Node node) {
        if (node == null) {
            return null;
        }
        LocalizedTranslations translations = new LocalizedTranslations();
        for (Node language : node.children) {
            translations.setValue(language.name, language.text.toString().trim());
        }
        return translations;
    }
}
