/*
 * Turns post and article HTML into plain-text excerpts, image URLs and complete pages for display,
 * using Jsoup for parsing. getExcerpt strips tags and either cuts at the "<!--more-->" marker or
 * falls back to truncateWords. getThumbnail and getArticleThumbnail prefer the stored thumbnail
 * URL and otherwise take the first img in the content. Both thumbnails and gallery images pass
 * through encodeUrl, and the two page builders wrap a fragment in fixed CSS, one of them loading a
 * bundled font from assets.
 */
package com.mivanix.wp.api;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import com.mivanix.wp.data.Article;
import com.mivanix.wp.data.Post;

public class HtmlUtils {

    private static String extractExcerpt(final String text) {
        // Text before the more marker is only stripped, not truncated, so its length is unbounded;
        // without the marker the stripped text is cut to 21 words.
        return text.contains("<!--more-->") ? stripHtml(text.substring(0, text.indexOf("<!--more-->"))) : truncateWords(stripHtml(text));
    }

    /**
     * Remove all HTML tags from text
     * @param html HTML string
     * @return Text without HTML
     */
    public static String stripHtml(final String html) {
        // Jsoup's text() also decodes entities and collapses runs of whitespace into single
        // spaces.
        return Jsoup.parse(html).text();
    }

    /**
     * Get excerpt without HTML tags
     * @param post Post
     * @return Post excerpt
     */
    public static String getExcerpt(Post post) {
        // Stripped once: a second parse would take decoded text such as "&lt;b&gt;" for markup.
        return extractExcerpt(post.getContent()).trim();
    }

    /**
     * Get post thumbnail url
     * @param post Post
     * @return Url of post thumbnail
     */
    public static String getThumbnail(Post post) {

        // A non-empty stored URL is returned as is, without encoding; only an empty one triggers a
        // scan of the content for the first img.
        if(!post.getThumbnailUrl().equals("")) {
            return post.getThumbnailUrl();

        } else {

            Document doc = Jsoup.parse(post.getContent());
            Element img = doc.select("img").first();

            if(img != null) {
                // absUrl resolves against the document's base URI, which is empty here, so a
                // relative src gives an empty string and only absolute URLs come through.
                return encodeUrl(img.absUrl("src"));
            } else {
                // Returns the stored value, which is the empty string on this branch.
                return post.getThumbnailUrl();
            }

        }
    }
    /**
     * Same lookup as getThumbnail, applied to an Article's stored thumbnail and content.
     */
    public static String getArticleThumbnail(Article article) {

        if(!article.getThumbnailUrl().equals("")) {
            return article.getThumbnailUrl();

        } else {

            Document doc = Jsoup.parse(article.getContent());
            Element img = doc.select("img").first();

            if(img != null) {
                return encodeUrl(img.absUrl("src"));
            } else {
                return article.getThumbnailUrl();
            }

        }
    }

    /**
     * Get truncated string
     * @param source Text source of Post
     * @return Text limited to 21 words, followed by "..." when longer
     */
    public static String truncateWords (String source)
    {
        String result="";
        // Splitting on a single space makes consecutive spaces produce empty words, and those
        // count toward the limit.
        String []words=source.split(" ");
        for(int i=0;i<words.length;i++)
        {
            result+=words[i]+" ";

            // Index 20 is the 21st word, and "..." is appended as soon as it is reached, so text
            // of exactly 21 words also ends with "..." while 20 words end with a trailing space.
            if(i==20)
            {
                result+="...";
                break;
            }
        }
        return result;
    }

    public static List<String> getGalleryImages(String data){
        List<String> images = new ArrayList<>();
        Document document = Jsoup.parse(data);

        List<Element> galleries = document.getElementsByClass("gallery");

        for (Element gallery : galleries){
            for (Element galleryImage : gallery.getElementsByTag("img")){
                // Uses the raw src rather than absUrl, so relative paths are kept; an img inside
                // nested gallery elements is added once for each enclosing gallery.
                images.add(encodeUrl(galleryImage.attr("src")));
            }
        }

        return images;
    }

    /**
     * Encode URL
     * @param url url to encode
     * @return Encoded url
     */
    public static String encodeUrl(String url) {
        // Characters in the second argument stay as they are, '%' included, so existing escapes
        // are not encoded twice; others become percent escapes, e.g. a space becomes %20 and
        // non-ASCII letters their UTF-8 bytes.
        return Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
    }

    public static String buildHtmlPage(String fontName, String html, String title, String fontSize){

        // fontName is a file name under assets/font, such as getFontFileName returns, and fontSize
        // is inserted verbatim as a CSS value, so it needs its unit, e.g. "16px"; a non-empty
        // title is prepended as a 20px paragraph, title and html are not escaped, and title must
        // not be null.
        return "<html> \n" +
                "<head> \n" +
                "<style type=\"text/css\"> \n" +
                "@font-face {" +
                "font-family: MyFont;" +
                "src: url('file:///android_asset/font/" + fontName + "');" +
                "} \n" +
                "body { \n" +
                "font-family: MyFont; \n" +
                "font-size: " + fontSize + "; \n" +
                "direction: rtl; \n" +
                "padding-right: 0; \n" +
                "padding-left: 0; \n" +
                "width:100%; \n"+
                "background-color: #ffffff;\n"+
                "} \n" +
                "*{ \n" +
                "margin-left: 0; \n" +
                "margin-right: 0; \n" +
                "max-width: 95%; \n" +
                "height: auto; \n" +
                "} \n" +
                "</style> \n" +
                "</head> \n" +
                "<body> \n" +
                "<div style=\"float:none;margin:0 auto\">" +
                (title.length() > 0 ? "<p style=\"font-size:20px\">"+ title + "</p>"+ html : html) +
                "</div>" +
                "</body> \n" +
                "</html> \n";
    }

    public static String buildSimpleHtml(String html){
        // Percent signs in the CSS are doubled because the template passes through String.format;
        // html is given as the argument, so any % it contains is not interpreted.
        return String.format("<html> \n" +
                "<head> \n" +
                "<style type=\"text/css\"> \n" +
                "body { \n" +
                "width:98%%; \n" +
                "height: 98%%; \n" +
                "float:right}" +
                " \n" +
                "*{ \n" +
                "margin-left: 0; \n" +
                "margin-right: 0; \n" +
                "max-width: 98%%; \n" +
                "height: auto; \n" +
                "} \n" +
                "</style> \n" +
                "</head> \n" +
                "<body> \n" +
                "%s" +
                "</body> \n" +
                "</html> \n", html);
    }
}
