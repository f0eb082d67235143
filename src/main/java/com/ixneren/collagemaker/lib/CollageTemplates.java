/*
 * Keeps one shared catalogue of collage templates in static fields and answers queries for the
 * templates that suit a number of photo holes and an optional theme. reloadTemplates empties the
 * list and the id map, rebuilds the built-in templates in code, then appends each .json file from
 * the templates directory that Gson can parse. The constructor runs that reload while needsReload
 * is set. Every insertion goes through addTemplateAt, which drops ids already present and empties
 * the per-hole-count cache, so findTemplates rebuilds a cache entry from the current list on its
 * next call. The sticker and background helpers only build the Collage objects that the built-in
 * templates wrap.
 */
package com.ixneren.collagemaker.lib;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixneren.common.FileUtil;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.collagemaker.model.Background;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.media.model.Image;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is static, so every instance shares one catalogue. An instance only triggers loading
 * and carries findTemplates, which reads the shared list and cache through the Layouts and Context
 * it is given.
 */
public class CollageTemplates {
    private static final String LOG_TAG = "CollageTemplates";

    /**
     * Starts true so the first constructor call loads. reloadTemplates sets it true at its start
     * and false only after the directory scan finishes. A run that returns early because the
     * templates directory is null, or that ends in an exception not caught there, therefore leaves
     * it true, and the next constructor call reloads again.
     */
    private static boolean needsReload = true;
    /**
     * Id-to-template index that addTemplateAt uses to reject ids already seen. The first template
     * added under an id wins, and built-ins load before the JSON files, so a file that reuses a
     * built-in id never replaces it.
     */
    private static Map<String, CollageTemplate> templatesById = new HashMap<String, CollageTemplate>();
    /**
     * Templates in insertion order. findTemplates walks this list, so the order here is the order
     * of its results.
     */
    private static List<CollageTemplate> templates = new ArrayList<CollageTemplate>();

    // Cache of matching templates, indexed by hole count
    private static List<CollageTemplate>[] templatesByHoleCount = new List[10];

    /**
     * Loading happens at most once per needsReload cycle. After a reload that ran to its end, new
     * instances reuse the static catalogue without reading the templates directory again.
     */
    public CollageTemplates(Context context) {
        if (needsReload) {
            // Runs the full reload, which also empties the id map and the list before refilling
            // them.
            reloadTemplates(context);
        }
    }

    public static void addTemplate(CollageTemplate template) {
        // A null position makes addTemplateAt append to the end of the list.
        addTemplateAt(null, template);
    }

    /**
     * at is an index into the templates list and must lie from 0 to the list's current size, as
     * List.add(int, E) requires; null means append. The position matters because findTemplates
     * returns templates in list order, so a template inserted at 0 comes first in every later
     * result.
     */
    public static void addTemplateAt(Integer at, CollageTemplate template) {
        String id = template.getId();
        // A duplicate id is skipped without replacing the stored template and without touching the
        // cache, so re-adding a known template leaves cached results valid.
        if (templatesById.containsKey(id)) {
            // already added, skip
        } else {
            // The id is recorded before the list insert, and the map is what later calls check for
            // duplicates.
            templatesById.put(id, template);
            // Any cached hole-count list may now lack the new template, so all ten entries are
            // dropped and findTemplates rebuilds each one on demand. Adding many templates in a
            // row, as a reload does, clears the cache each time, which is cheap because nothing
            // rebuilds it in between.
            Arrays.fill(templatesByHoleCount, null);
            if (at != null) {
                templates.add(at, template);
            } else {
                //add to the end
                templates.add(template);
            }
        }
    }

    /**
     * Shorthand for addSticker with isMain false, so the sticker gets the unselectable tag as well
     * as from_template.
     */
    private static void addUnselectableSticker(Collage sticker, String resourceName, float cX, float cY, float relSize, float angle) {
        addSticker(sticker, resourceName, cX, cY, relSize, angle, false);
    }

    /**
     * Builds a sticker Image whose id is the resource name prefixed with template_sticker:, so two
     * stickers made from one resource in the same collage share an id. Each sticker gets the
     * from_template tag; only those with isMain false also get unselectable. The final constructor
     * argument here is 1, while addFloatingSticker and addLockedSticker pass 5.
     */
    public static void addSticker(Collage sticker, String resourceName, float cX, float cY, float relSize, float angle, boolean isMain) {
        Image image = new Image(Image.TYPE_STICKER, "template_sticker:" + resourceName, resourceName, cX, cY, relSize, false, angle, 1);
        image.addTag("from_template");

        // With isMain true the sticker stays selectable and matches the tags addFloatingSticker
        // gives, differing only in that final Image argument.
        if (!isMain) {
            image.addTag("unselectable");
        }

        sticker.addFloatingImage(image);
    }

    /**
     * Creates a Background with the given texture id, installs it on the collage and returns it,
     * so the caller can adjust the background that is already attached, as most built-ins do with
     * setShapeId.
     */
    public static Background createBackground(Collage collage, String textureId) {
        Background background = new Background();
        background.setTexture(textureId);
        collage.setBackground(background);
        return background;
    }

    /**
     * Builds each built-in template in a fixed order, which becomes the head of the templates list
     * and so the leading order of findTemplates results. Every template id used here is distinct,
     * so all 55 templates are added when this runs on emptied collections, as reloadTemplates
     * arranges. The numeric sticker arguments are handed to the Image constructor unchanged.
     */
    private static void loadBuiltInTemplates() {
        // 1 - love
        Collage collage1 = new Collage("template_holes_love_layout_1");
        // The four templates of this first series set border width ratio 0 and a rect0 background
        // shape; they differ only in layout id, background texture and thumbnail.
        collage1.setBorderWidthRatio(0);
        Background collage1Background = createBackground(collage1, "template_holes_love_background_1");
        // The shape id is applied to the Background returned by createBackground, which is already
        // attached to the collage, so no second setBackground call is needed.
        collage1Background.setShapeId("rect0");
        // CollageTemplate takes the template id, the thumbnail drawable, the prepared collage and
        // an assets name; all four templates of this series share one assets name.
        addTemplate(new CollageTemplate("template_holes_love_1", R.drawable.thumb_template_holes_love_1, collage1, "template_holes_love_assets"));

        // 2 - love
        Collage collage2 = new Collage("template_holes_love_layout_2");
        collage2.setBorderWidthRatio(0);
        Background collage2Background = createBackground(collage2, "template_holes_love_background_2");
        collage2Background.setShapeId("rect0");
        addTemplate(new CollageTemplate("template_holes_love_2", R.drawable.thumb_template_holes_love_2, collage2, "template_holes_love_assets"));

        // 3 - love
        Collage collage3 = new Collage("template_holes_love_layout_3");
        collage3.setBorderWidthRatio(0);
        Background collage3Background = createBackground(collage3, "template_holes_love_background_3");
        collage3Background.setShapeId("rect0");
        addTemplate(new CollageTemplate("template_holes_love_3", R.drawable.thumb_template_holes_love_3, collage3, "template_holes_love_assets"));

        // 4 - love
        Collage collage4 = new Collage("template_holes_love_layout_4");
        collage4.setBorderWidthRatio(0);
        Background collage4Background = createBackground(collage4, "template_holes_love_background_4");
        collage4Background.setShapeId("rect0");
        addTemplate(new CollageTemplate("template_holes_love_4", R.drawable.thumb_template_holes_love_4, collage4, "template_holes_love_assets"));

        // 1 - valentines
        Collage collage5 = new Collage("template_valentines_1_1");
        // Unlike the previous series, these keep a border, set by a width ratio and a color int,
        // and leave the background's shape id unset.
        collage5.setBorderWidthRatio(0.02f);
        collage5.setBorderColor(0xFFBA2127);
        createBackground(collage5, "template_valentines_1_background");
        // A text item rather than a sticker: it has no id or resource name, and its font, text,
        // stroke, color and alignment travel in the JSON string set next. It gets the
        // from_template tag like the stickers but not unselectable. Its final constructor argument
        // is 7, unlike the stickers' 1 or 5.
        Image text5 = new Image(Image.TYPE_TEXT, null, null, 0.5f, 0.88f, 0.9f, false, 0, 7);
        text5.setExtraProperties("{\"fontName\":\"Pacifico\",\"text\":\"Happy Valentine's day\",\"relativeStrokeWidth\":0,\"textColor\":-1,\"textAlign\":1}");
        text5.addTag("from_template");
        collage5.addFloatingImage(text5);

        // The assets name is shared by both templates of this valentines series.
        addTemplate(new CollageTemplate("valentines_1_1", R.drawable.thumb_valentines_1_1, collage5, "template_valentines_1_assets"));

        // 2 - valentines
        Collage collage6 = new Collage("template_valentines_1_2");
        // Same as the previous template except for layout id, template id and thumbnail. The text
        // item is built anew rather than shared, so each collage owns its own Image.
        collage6.setBorderWidthRatio(0.02f);
        collage6.setBorderColor(0xFFBA2127);
        createBackground(collage6, "template_valentines_1_background");
        Image text6 = new Image(Image.TYPE_TEXT, null, null, 0.5f, 0.88f, 0.9f, false, 0, 7);
        text6.setExtraProperties("{\"fontName\":\"Pacifico\",\"text\":\"Happy Valentine's day\",\"relativeStrokeWidth\":0,\"textColor\":-1,\"textAlign\":1}");
        text6.addTag("from_template");
        collage6.addFloatingImage(text6);
        addTemplate(new CollageTemplate("valentines_1_2", R.drawable.thumb_valentines_1_2, collage6, "template_valentines_1_assets"));

        // 1 - u&me V2
        Collage collage2_1 = new Collage("template_uandme_2");

        // This template gets a background only: no border ratio, shape id or stickers are set, so
        // those properties stay as the Collage constructor leaves them.
        createBackground(collage2_1, "template_uandme_background");

        addTemplate(new CollageTemplate("uandme_2", R.drawable.thumb_uandme_2, collage2_1, "template_uandme_assets"));


        // 1 - valentines 2016
        Collage collage_valentines_2016_1 = new Collage("floating_templates_layout_id");
        // From here many templates share the layout id floating_templates_layout_id, differing in
        // background texture and in the stickers placed on top, so findTemplates resolves one
        // layout for all of them.
        collage_valentines_2016_1.setBorderWidthRatio(0);

        Background background_valentines_2016_1 = createBackground(collage_valentines_2016_1, "templates_valentines_2016_i-love-u_bg");
        background_valentines_2016_1.setShapeId("rect0");

        // Each addFloatingSticker call adds one sticker without the unselectable tag. A resource
        // may appear more than once, as the two cloud stickers do at different positions, and such
        // copies share one image id.
        addFloatingSticker(collage_valentines_2016_1, "templates_valentines_2016_i-love-u_bunnies", 0.176f, 0.3f, 0.333f, 0);
        addFloatingSticker(collage_valentines_2016_1, "templates_valentines_2016_i-love-u_cloud", 0.46f, 0.21f, 0.18f, 0);
        addFloatingSticker(collage_valentines_2016_1, "templates_valentines_2016_i-love-u_cloud", 0.56f, 0.11f, 0.18f, 0);
        // The angle is the last argument; this is the only sticker of this template with a
        // non-zero one.
        addFloatingSticker(collage_valentines_2016_1, "templates_valentines_2016_i-love-u_bird", 0.65f, 0.11f, 0.11f, -4.63f);
        addFloatingSticker(collage_valentines_2016_1, "templates_valentines_2016_i-love-u_text", 0.80f, 0.80f, 0.38f, 0);

        // All four templates of this series share one assets name and one layout id, and differ in
        // background, stickers and thumbnail.
        addTemplate(new CollageTemplate("templates_valentines_2016_i_love_u", R.drawable.thumb_templates_valentines_2016_i_love_u, collage_valentines_2016_1, "templates_valentines_2016_assets"));


        // 2 - valentines 2016
        Collage collage_valentines_2016_2 = new Collage("floating_templates_layout_id");
        collage_valentines_2016_2.setBorderWidthRatio(0);

        // Same construction steps as the template before: zero border, a rect0 background, then
        // floating stickers.
        Background background_valentines_2016_2 = createBackground(collage_valentines_2016_2, "templates_valentines_2016_i-love-you-forever_bg");
        background_valentines_2016_2.setShapeId("rect0");

        // Two stickers here, both unrotated.
        addFloatingSticker(collage_valentines_2016_2, "templates_valentines_2016_i-love-you-forever_fox", 0.142f, 0.85f, 0.23f, 0);
        addFloatingSticker(collage_valentines_2016_2, "templates_valentines_2016_i-love-you-forever_text", 0.790f, 0.867f, 0.344f, 0);

        addTemplate(new CollageTemplate("templates_valentines_2016_i_love_you_forever", R.drawable.thumb_templates_valentines_2016_i_love_you_forever, collage_valentines_2016_2, "templates_valentines_2016_assets"));

        // 3 - valentines 2016
        Collage collage_valentines_2016_3 = new Collage("floating_templates_layout_id");
        collage_valentines_2016_3.setBorderWidthRatio(0);

        Background background_valentines_2016_3 = createBackground(collage_valentines_2016_3, "templates_valentines_2016_love-birds_bg");
        background_valentines_2016_3.setShapeId("rect0");

        // Three stickers; the one with relSize 0.524 is the largest of this template.
        addFloatingSticker(collage_valentines_2016_3, "templates_valentines_2016_love-birds_bird1", 0.900f, 0.666f, 0.137f, 0);
        addFloatingSticker(collage_valentines_2016_3, "templates_valentines_2016_love-birds_bird2", 0.142f, 0.137f, 0.213f, 0);
        addFloatingSticker(collage_valentines_2016_3, "templates_valentines_2016_love-birds_love", 0.7f, 0.860f, 0.524f, 0);

        addTemplate(new CollageTemplate("templates_valentines_2016_love_birds", R.drawable.thumb_templates_valentines_2016_love_birds, collage_valentines_2016_3, "templates_valentines_2016_assets"));


        // 4 - valentines 2016
        Collage collage_valentines_2016_4 = new Collage("floating_templates_layout_id");
        collage_valentines_2016_4.setBorderWidthRatio(0);

        Background background_valentines_2016_4 = createBackground(collage_valentines_2016_4, "templates_valentines_2016_happy-valentines_bg");
        background_valentines_2016_4.setShapeId("rect0");

        // The badge sticker is placed near the upper left and the bear near the lower right, by
        // their cX and cY fractions.
        addFloatingSticker(collage_valentines_2016_4, "templates_valentines_2016_happy-valentines_badge", 0.266f, 0.223f, 0.48f, 0);
        addFloatingSticker(collage_valentines_2016_4, "templates_valentines_2016_happy-valentines_bear", 0.835f, 0.839f, 0.234f, 0);

        addTemplate(new CollageTemplate("templates_valentines_2016_happy_valentines", R.drawable.thumb_templates_valentines_2016_happy_valentines, collage_valentines_2016_4, "templates_valentines_2016_assets"));


        // 1 - birthday
        Collage collageBirthday_1_1 = new Collage("template_birthday_1_1");
        // The birthday series shares border ratio, border color, background texture and the rrect1
        // shape. Each adds an unselectable flags sticker and then one floating sticker, differing
        // in resource, position, size and angle.
        collageBirthday_1_1.setBorderWidthRatio(0.025f);
        Background backgroundBirthday_1_1 = createBackground(collageBirthday_1_1, "template_birthday_background");
        backgroundBirthday_1_1.setShapeId("rrect1");
        collageBirthday_1_1.setBorderColor(0xFFFFFFFF);
        // The flags sticker goes through addSticker with isMain false, so it carries the
        // unselectable tag; its relSize of 1.2 is the largest value passed anywhere in this
        // method.
        addUnselectableSticker(collageBirthday_1_1, "flags", 0.5f, 0.22f, 1.2f, 0);
        // The floating sticker keeps no unselectable tag and is rotated by 21.2.
        addFloatingSticker(collageBirthday_1_1, "hb_red", 0.757f, 0.833f, 0.314f, 21.2f);
        addTemplate(new CollageTemplate("birthday_1_1", R.drawable.thumb_birthday_1_1, collageBirthday_1_1, "template_birthday_assets"));

        // 2 - birthday
        Collage collageBirthday_1_2 = new Collage("template_birthday_1_2");
        collageBirthday_1_2.setBorderWidthRatio(0.025f);
        Background backgroundBirthday_1_2 = createBackground(collageBirthday_1_2, "template_birthday_background");
        backgroundBirthday_1_2.setShapeId("rrect1");
        collageBirthday_1_2.setBorderColor(0xFFFFFFFF);
        addUnselectableSticker(collageBirthday_1_2, "flags", 0.5f, 0.22f, 1.2f, 0);
        // This template's floating sticker is unrotated, unlike the first one's.
        addFloatingSticker(collageBirthday_1_2, "big_cake", 0.261f, 0.738f, 0.647f, 0);
        addTemplate(new CollageTemplate("birthday_1_2", R.drawable.thumb_birthday_1_2, collageBirthday_1_2, "template_birthday_assets"));

        // 3 - birthday
        Collage collageBirthday_1_3 = new Collage("template_birthday_1_3");
        collageBirthday_1_3.setBorderWidthRatio(0.025f);
        Background backgroundBirthday_1_3 = createBackground(collageBirthday_1_3, "template_birthday_background");
        backgroundBirthday_1_3.setShapeId("rrect1");
        collageBirthday_1_3.setBorderColor(0xFFFFFFFF);
        // From this template on, the flags sticker's cY moves from 0.22 to 0.15; its cX, relSize
        // and angle stay the same.
        addUnselectableSticker(collageBirthday_1_3, "flags", 0.5f, 0.15f, 1.2f, 0);
        addFloatingSticker(collageBirthday_1_3, "hb", 0.290f, 0.870f, 0.525f, 11.6f);
        addTemplate(new CollageTemplate("birthday_1_3", R.drawable.thumb_birthday_1_3, collageBirthday_1_3, "template_birthday_assets"));

        // 4 - birthday
        Collage collageBirthday_1_4 = new Collage("template_birthday_1_4");
        collageBirthday_1_4.setBorderWidthRatio(0.025f);
        Background backgroundBirthday_1_4 = createBackground(collageBirthday_1_4, "template_birthday_background");
        backgroundBirthday_1_4.setShapeId("rrect1");
        collageBirthday_1_4.setBorderColor(0xFFFFFFFF);
        addUnselectableSticker(collageBirthday_1_4, "flags", 0.5f, 0.15f, 1.2f, 0);
        addFloatingSticker(collageBirthday_1_4, "hbty", 0.259f, 0.821f, 0.376f, -6.1f);
        addTemplate(new CollageTemplate("birthday_1_4", R.drawable.thumb_birthday_1_4, collageBirthday_1_4, "template_birthday_assets"));

        // 5 - birthday
        Collage collageBirthday_1_5 = new Collage("template_birthday_1_5");
        collageBirthday_1_5.setBorderWidthRatio(0.025f);
        Background backgroundBirthday_1_5 = createBackground(collageBirthday_1_5, "template_birthday_background");
        backgroundBirthday_1_5.setShapeId("rrect1");
        collageBirthday_1_5.setBorderColor(0xFFFFFFFF);
        addUnselectableSticker(collageBirthday_1_5, "flags", 0.5f, 0.15f, 1.2f, 0);
        // This sticker's resource name starts with a digit; it is used as given to build the image
        // id and resource name.
        addFloatingSticker(collageBirthday_1_5, "3_db_balloons", 0.858f, 0.765f, 0.229f, -1.13f);
        addTemplate(new CollageTemplate("birthday_1_5", R.drawable.thumb_birthday_1_5, collageBirthday_1_5, "template_birthday_assets"));

        // 6 - birthday
        Collage collageBirthday_1_6 = new Collage("template_birthday_1_6");
        collageBirthday_1_6.setBorderWidthRatio(0.025f);
        Background backgroundBirthday_1_6 = createBackground(collageBirthday_1_6, "template_birthday_background");
        backgroundBirthday_1_6.setShapeId("rrect1");
        collageBirthday_1_6.setBorderColor(0xFFFFFFFF);
        addUnselectableSticker(collageBirthday_1_6, "flags", 0.5f, 0.15f, 1.2f, 0);
        // Same resource as the first birthday template, placed lower and without rotation.
        addFloatingSticker(collageBirthday_1_6, "hb_red", 0.799f, 0.906f, 0.365f, 0);
        addTemplate(new CollageTemplate("birthday_1_6", R.drawable.thumb_birthday_1_6, collageBirthday_1_6, "template_birthday_assets"));


        // Happy Birthday
        Collage birthdayCollage = new Collage("floating_templates_layout_id");
        // From here the stickers go through addSticker with isMain true, which gives only the
        // from_template tag, like addFloatingSticker, but passes 1 rather than 5 as the final
        // Image argument.
        birthdayCollage.setBorderWidthRatio(0);

        Background birthdayBackground = createBackground(birthdayCollage, "template_happy_birthday_background");
        birthdayBackground.setShapeId("rect0");

        // Both stickers are added with isMain true, so neither gets the unselectable tag.
        addSticker(birthdayCollage, "template_happy_birthday_sticker1", 0.204f, 0.204f, 0.298f, 0, true);
        addSticker(birthdayCollage, "template_happy_birthday_sticker2", 0.19466667f, 0.38933334f, 0.24733333f, 0, true);

        addTemplate(new CollageTemplate("template_happy_birthday", R.drawable.thumb_template_happy_birthday, birthdayCollage, "template_happy_birthday_assets"));

        // Wanted
        Collage wantedCollage1 = new Collage("template_wanted_1");
        // The wanted series sets round-corner factor 0 as well as border ratio 0, and gives the
        // background no shape id.
        wantedCollage1.setBorderWidthRatio(0);
        wantedCollage1.setRoundCornerFactor(0);
        Background wantedBackground1 = createBackground(wantedCollage1, "template_wanted_background");

        // The same hole resource is placed three times; since the image id is derived from the
        // resource name, these three images share one id. Two of them are rotated by 10 and -10.
        addFloatingSticker(wantedCollage1, "template_wanted_hole", 0.76f, 0.77f, 0.07f, 0);
        addFloatingSticker(wantedCollage1, "template_wanted_hole", 0.86f, 0.72f, 0.07f, 10);
        addFloatingSticker(wantedCollage1, "template_wanted_hole", 0.92f, 0.85f, 0.07f, -10);

        addTemplate(new CollageTemplate("wanted_1", R.drawable.thumb_wanted_1, wantedCollage1, "template_wanted_assets"));


        Collage wantedCollage2 = new Collage("template_wanted_2");
        wantedCollage2.setBorderWidthRatio(0);
        wantedCollage2.setRoundCornerFactor(0);
        Background wantedBackground2 = createBackground(wantedCollage2, "template_wanted_background");

        // Same three hole stickers at the same positions as wanted_1; the templates differ in
        // layout id, template id and thumbnail.
        addFloatingSticker(wantedCollage2, "template_wanted_hole", 0.76f, 0.77f, 0.07f, 0);
        addFloatingSticker(wantedCollage2, "template_wanted_hole", 0.86f, 0.72f, 0.07f, 10);
        addFloatingSticker(wantedCollage2, "template_wanted_hole", 0.92f, 0.85f, 0.07f, -10);

        addTemplate(new CollageTemplate("wanted_2", R.drawable.thumb_wanted_2, wantedCollage2, "template_wanted_assets"));

        Collage wantedCollage3 = new Collage("template_wanted_3");
        wantedCollage3.setBorderWidthRatio(0);
        wantedCollage3.setRoundCornerFactor(0);
        Background wantedBackground3 = createBackground(wantedCollage3, "template_wanted_background");

        // wanted_3 places four hole stickers, wanted_4 and wanted_5 five each, and wanted_6 four,
        // all with relSize 0.07.
        addFloatingSticker(wantedCollage3, "template_wanted_hole", 0.437f, 0.515f, 0.07f, 0);
        addFloatingSticker(wantedCollage3, "template_wanted_hole", 0.575f, 0.551f, 0.07f, 10);
        addFloatingSticker(wantedCollage3, "template_wanted_hole", 0.637f, 0.4565f, 0.07f, -10);
        addFloatingSticker(wantedCollage3, "template_wanted_hole", 0.92f, 0.85f, 0.07f, 5);

        addTemplate(new CollageTemplate("wanted_3", R.drawable.thumb_wanted_3, wantedCollage3, "template_wanted_assets"));

        Collage wantedCollage4 = new Collage("template_wanted_4");
        wantedCollage4.setBorderWidthRatio(0);
        wantedCollage4.setRoundCornerFactor(0);
        Background wantedBackground4 = createBackground(wantedCollage4, "template_wanted_background");

        addFloatingSticker(wantedCollage4, "template_wanted_hole", 0.47f, 0.50f, 0.07f, 0);
        addFloatingSticker(wantedCollage4, "template_wanted_hole", 0.57f, 0.55f, 0.07f, 10);
        addFloatingSticker(wantedCollage4, "template_wanted_hole", 0.56f, 0.45f, 0.07f, -10);
        addFloatingSticker(wantedCollage4, "template_wanted_hole", 0.85f, 0.45f, 0.07f, 5);
        addFloatingSticker(wantedCollage4, "template_wanted_hole", 0.92f, 0.85f, 0.07f, 5);

        addTemplate(new CollageTemplate("wanted_4", R.drawable.thumb_wanted_4, wantedCollage4, "template_wanted_assets"));

        Collage wantedCollage5 = new Collage("template_wanted_5");
        // wanted_5 repeats wanted_4's sticker placement exactly; the two differ in layout id,
        // template id and thumbnail.
        wantedCollage5.setBorderWidthRatio(0);
        wantedCollage5.setRoundCornerFactor(0);
        Background wantedBackground5 = createBackground(wantedCollage5, "template_wanted_background");

        addFloatingSticker(wantedCollage5, "template_wanted_hole", 0.47f, 0.50f, 0.07f, 0);
        addFloatingSticker(wantedCollage5, "template_wanted_hole", 0.57f, 0.55f, 0.07f, 10);
        addFloatingSticker(wantedCollage5, "template_wanted_hole", 0.56f, 0.45f, 0.07f, -10);
        addFloatingSticker(wantedCollage5, "template_wanted_hole", 0.85f, 0.45f, 0.07f, 5);
        addFloatingSticker(wantedCollage5, "template_wanted_hole", 0.92f, 0.85f, 0.07f, 5);

        addTemplate(new CollageTemplate("wanted_5", R.drawable.thumb_wanted_5, wantedCollage5, "template_wanted_assets"));


        Collage wantedCollage6 = new Collage("template_wanted_6");
        wantedCollage6.setBorderWidthRatio(0);
        wantedCollage6.setRoundCornerFactor(0);
        Background wantedBackground6 = createBackground(wantedCollage6, "template_wanted_background");

        // Four holes again, three grouped together and one near the lower right with angle -5.
        addFloatingSticker(wantedCollage6, "template_wanted_hole", 0.44f, 0.38f, 0.07f, 0);
        addFloatingSticker(wantedCollage6, "template_wanted_hole", 0.50f, 0.47f, 0.07f, 10);
        addFloatingSticker(wantedCollage6, "template_wanted_hole", 0.54f, 0.40f, 0.07f, -10);
        addFloatingSticker(wantedCollage6, "template_wanted_hole", 0.94f, 0.71f, 0.07f, -5);

        addTemplate(new CollageTemplate("wanted_6", R.drawable.thumb_wanted_6, wantedCollage6, "template_wanted_assets"));

        // Wall
        Collage wallCollage1 = new Collage("template_wall_1");
        // Wall templates place only stickers added through addUnselectableSticker, so every
        // sticker in them carries both the from_template and unselectable tags.
        wallCollage1.setBorderWidthRatio(0);
        wallCollage1.setRoundCornerFactor(0);
        Background wallBackground1 = createBackground(wallCollage1, "template_wall_background");
        // The two picture stickers are placed close to the two small frame stickers' centers.
        addUnselectableSticker(wallCollage1, "template_wall_pic1", 0.2031f, 0.2675f, 0.1191f, 0);
        addUnselectableSticker(wallCollage1, "template_wall_pic2", 0.2031f, 0.70898f, 0.18f, 0);
        addUnselectableSticker(wallCollage1, "template_wall_frame_small", 0.1936f, 0.2735f, 0.3185f, 0);
        addUnselectableSticker(wallCollage1, "template_wall_frame_small", 0.1936f, 0.7171f, 0.3185f, 0);
        addUnselectableSticker(wallCollage1, "template_wall_frame_large", 0.6761f, 0.5226f, 0.5146f, 0);
        addTemplate(new CollageTemplate("wall_1", R.drawable.thumb_wall_1, wallCollage1, "template_wall_assets"));

        // Each following wall template drops stickers from the one before: wall_2 omits pic2, and
        // wall_3 omits pic1 as well, keeping only the three frames.
        Collage wallCollage2 = new Collage("template_wall_2");
        wallCollage2.setBorderWidthRatio(0);
        wallCollage2.setRoundCornerFactor(0);
        Background wallBackground2 = createBackground(wallCollage2, "template_wall_background");
        addUnselectableSticker(wallCollage2, "template_wall_pic1", 0.2031f, 0.2675f, 0.1191f, 0);
        addUnselectableSticker(wallCollage2, "template_wall_frame_small", 0.1936f, 0.2735f, 0.3185f, 0);
        addUnselectableSticker(wallCollage2, "template_wall_frame_small", 0.1936f, 0.7171f, 0.3185f, 0);
        addUnselectableSticker(wallCollage2, "template_wall_frame_large", 0.6761f, 0.5226f, 0.5146f, 0);
        addTemplate(new CollageTemplate("wall_2", R.drawable.thumb_wall_2, wallCollage2, "template_wall_assets"));

        Collage wallCollage3 = new Collage("template_wall_3");
        wallCollage3.setBorderWidthRatio(0);
        wallCollage3.setRoundCornerFactor(0);
        Background wallBackground3 = createBackground(wallCollage3, "template_wall_background");
        addUnselectableSticker(wallCollage3, "template_wall_frame_small", 0.1936f, 0.2735f, 0.3185f, 0);
        addUnselectableSticker(wallCollage3, "template_wall_frame_small", 0.1936f, 0.7171f, 0.3185f, 0);
        addUnselectableSticker(wallCollage3, "template_wall_frame_large", 0.6761f, 0.5226f, 0.5146f, 0);
        addTemplate(new CollageTemplate("wall_3", R.drawable.thumb_wall_3, wallCollage3, "template_wall_assets"));

        Collage wallCollage4 = new Collage("template_wall_4");
        wallCollage4.setBorderWidthRatio(0);
        wallCollage4.setRoundCornerFactor(0);
        Background wallBackground4 = createBackground(wallCollage4, "template_wall_background");

        // wall_4 uses four small frames in a two-by-two placement, built from two cX values and
        // two cY values.
        addUnselectableSticker(wallCollage4, "template_wall_frame_small", 0.2880f, 0.2844f, 0.3185f, 0);
        addUnselectableSticker(wallCollage4, "template_wall_frame_small", 0.7086f, 0.2844f, 0.3185f, 0);
        addUnselectableSticker(wallCollage4, "template_wall_frame_small", 0.2880f, 0.7607f, 0.3185f, 0);
        addUnselectableSticker(wallCollage4, "template_wall_frame_small", 0.7086f, 0.7607f, 0.3185f, 0);
        addTemplate(new CollageTemplate("wall_4", R.drawable.thumb_wall_4, wallCollage4, "template_wall_assets"));

        Collage wallCollage5 = new Collage("template_wall_5");
        wallCollage5.setBorderWidthRatio(0);
        wallCollage5.setRoundCornerFactor(0);
        Background wallBackground5 = createBackground(wallCollage5, "template_wall_background");

        addUnselectableSticker(wallCollage5, "template_wall_frame_small", 0.1880f, 0.2838f, 0.3185f, 0);
        addUnselectableSticker(wallCollage5, "template_wall_frame_small", 0.1880f, 0.7217f, 0.3185f, 0);
        addUnselectableSticker(wallCollage5, "template_wall_frame_small", 0.5129f, 0.7954f, 0.3185f, 0);
        addUnselectableSticker(wallCollage5, "template_wall_frame_small", 0.8138f, 0.7954f, 0.3185f, 0);
        // The large frame here is the only wall sticker with a non-zero angle, 90.
        addUnselectableSticker(wallCollage5, "template_wall_frame_large", 0.65520f, 0.30111f, 0.5146f, 90);
        addTemplate(new CollageTemplate("wall_5", R.drawable.thumb_wall_5, wallCollage5, "template_wall_assets"));

        Collage wallCollage6 = new Collage("template_wall_6");
        wallCollage6.setBorderWidthRatio(0);
        wallCollage6.setRoundCornerFactor(0);
        Background wallBackground6 = createBackground(wallCollage6, "template_wall_background");
        // wall_6 places six small frames on three cX values and two cY values.
        addUnselectableSticker(wallCollage6, "template_wall_frame_small", 0.1789f, 0.3064f, 0.3185f, 0);
        addUnselectableSticker(wallCollage6, "template_wall_frame_small", 0.4885f, 0.3064f, 0.3185f, 0);
        addUnselectableSticker(wallCollage6, "template_wall_frame_small", 0.8025f, 0.3064f, 0.3185f, 0);
        addUnselectableSticker(wallCollage6, "template_wall_frame_small", 0.1789f, 0.7014f, 0.3185f, 0);
        addUnselectableSticker(wallCollage6, "template_wall_frame_small", 0.4885f, 0.7014f, 0.3185f, 0);
        addUnselectableSticker(wallCollage6, "template_wall_frame_small", 0.8025f, 0.7014f, 0.3185f, 0);
        addTemplate(new CollageTemplate("wall_6", R.drawable.thumb_wall_6, wallCollage6, "template_wall_assets"));

        // Board
        Collage boardCollage0 = new Collage("template_board_1");
        // board_0 is the only board template that leaves the round-corner factor unset, and its
        // border color differs from the other boards'.
        boardCollage0.setBorderWidthRatio(0.025f);
        boardCollage0.setBorderColor(0xFFFF0000);
        Background boardBackground0 = createBackground(boardCollage0, "template_board_background");
        addFloatingSticker(boardCollage0, "template_board_pin_red", 0.51f, 0.20f, 0.14f, 0);
        addTemplate(new CollageTemplate("board_0", R.drawable.thumb_board_0, boardCollage0, "template_board_assets"));

        Collage boardCollage1 = new Collage("template_board_1");
        // board_1 shares board_0's layout id, background texture, pin position and thumbnail
        // drawable; it differs in the round-corner factor and border color it sets.
        boardCollage1.setBorderWidthRatio(0.025f);
        boardCollage1.setRoundCornerFactor(0);
        boardCollage1.setBorderColor(0xFFFFFFFF);
        Background boardBackground1 = createBackground(boardCollage1, "template_board_background");
        addFloatingSticker(boardCollage1, "template_board_pin_red", 0.51f, 0.20f, 0.14f, 0);
        addTemplate(new CollageTemplate("board_1", R.drawable.thumb_board_0, boardCollage1, "template_board_assets"));

        Collage boardCollage2 = new Collage("template_board_2");
        boardCollage2.setBorderWidthRatio(0.025f);
        boardCollage2.setRoundCornerFactor(0);
        boardCollage2.setBorderColor(0xFFFFFFFF);
        Background boardBackground2 = createBackground(boardCollage2, "template_board_background");
        // Boards place one to six pin stickers of several colors. Where one pin resource is used
        // twice in a template, as the red pin is in board_3, both images share an id.
        addFloatingSticker(boardCollage2, "template_board_pin_yellow", 0.06f, 0.13f, 0.14f, 0);
        addFloatingSticker(boardCollage2, "template_board_pin_green", 0.71f, 0.10f, 0.14f, 0);
        addFloatingSticker(boardCollage2, "template_board_pin_red", 0.60f, 0.56f, 0.14f, 0);

        addTemplate(new CollageTemplate("board_2", R.drawable.thumb_board_2, boardCollage2, "template_board_assets"));

        Collage boardCollage3 = new Collage("template_board_3");
        boardCollage3.setBorderWidthRatio(0.025f);
        boardCollage3.setRoundCornerFactor(0);
        boardCollage3.setBorderColor(0xFFFFFFFF);
        Background boardBackground3 = createBackground(boardCollage3, "template_board_background");
        addFloatingSticker(boardCollage3, "template_board_pin_yellow", 0.26f, 0.13f, 0.14f, 0);
        addFloatingSticker(boardCollage3, "template_board_pin_green", 0.70f, 0.135f, 0.14f, 0);
        addFloatingSticker(boardCollage3, "template_board_pin_red", 0.12f, 0.52f, 0.14f, 0);
        addFloatingSticker(boardCollage3, "template_board_pin_red", 0.85f, 0.92f, 0.14f, 0);

        addTemplate(new CollageTemplate("board_3", R.drawable.thumb_board_3, boardCollage3, "template_board_assets"));

        Collage boardCollage4 = new Collage("template_board_4");
        boardCollage4.setBorderWidthRatio(0.025f);
        boardCollage4.setRoundCornerFactor(0);
        boardCollage4.setBorderColor(0xFFFFFFFF);
        Background boardBackground4 = createBackground(boardCollage4, "template_board_background");
        addFloatingSticker(boardCollage4, "template_board_pin_yellow", 0.2449f, 0.13f, 0.14f, 0);
        addFloatingSticker(boardCollage4, "template_board_pin_green", 0.684f, 0.127f, 0.14f, 0);
        addFloatingSticker(boardCollage4, "template_board_pin_red", 0.326f, 0.553f, 0.14f, 0);
        addFloatingSticker(boardCollage4, "template_board_pin_red", 0.684f, 0.550f, 0.14f, 0);

        addTemplate(new CollageTemplate("board_4", R.drawable.thumb_board_4, boardCollage4, "template_board_assets"));

        Collage boardCollage5 = new Collage("template_board_5");
        boardCollage5.setBorderWidthRatio(0.025f);
        boardCollage5.setRoundCornerFactor(0);
        boardCollage5.setBorderColor(0xFFFFFFFF);
        Background boardBackground5 = createBackground(boardCollage5, "template_board_background");
        // board_5 and board_6 each place six pins, including a purple one not used on the smaller
        // boards.
        addFloatingSticker(boardCollage5, "template_board_pin_yellow", 0.18f, 0.128f, 0.14f, 0);
        addFloatingSticker(boardCollage5, "template_board_pin_green", 0.758f, 0.143f, 0.14f, 0);
        addFloatingSticker(boardCollage5, "template_board_pin_green", 0.169f, 0.430f, 0.14f, 0);
        addFloatingSticker(boardCollage5, "template_board_pin_purple", 0.53f, 0.42f, 0.14f, 0);
        addFloatingSticker(boardCollage5, "template_board_pin_red", 0.219f, 0.745f, 0.14f, 0);
        addFloatingSticker(boardCollage5, "template_board_pin_red", 0.752f, 0.914f, 0.14f, 0);

        addTemplate(new CollageTemplate("board_5", R.drawable.thumb_board_5, boardCollage5, "template_board_assets"));

        Collage boardCollage6 = new Collage("template_board_6");
        boardCollage6.setBorderWidthRatio(0.025f);
        boardCollage6.setRoundCornerFactor(0);
        boardCollage6.setBorderColor(0xFFFFFFFF);
        Background boardBackground6 = createBackground(boardCollage6, "template_board_background");
        addFloatingSticker(boardCollage6, "template_board_pin_yellow", 0.088f, 0.12f, 0.14f, 0);
        addFloatingSticker(boardCollage6, "template_board_pin_green", 0.645f, 0.091f, 0.14f, 0);
        addFloatingSticker(boardCollage6, "template_board_pin_green", 0.090f, 0.430f, 0.14f, 0);
        addFloatingSticker(boardCollage6, "template_board_pin_purple", 0.387f, 0.356f, 0.14f, 0);
        addFloatingSticker(boardCollage6, "template_board_pin_red", 0.228f, 0.714f, 0.14f, 0);
        addFloatingSticker(boardCollage6, "template_board_pin_red", 0.779f, 0.934f, 0.14f, 0);

        addTemplate(new CollageTemplate("board_6", R.drawable.thumb_board_6, boardCollage6, "template_board_assets"));


        // I Like You
        Collage iLikeYouCollage = new Collage("floating_templates_layout_id");
        // The following single-theme templates all use zero border, a rect0 background and
        // stickers added with isMain true.
        iLikeYouCollage.setBorderWidthRatio(0);
        Background iLikeYouBackground = createBackground(iLikeYouCollage, "template_i_like_you_background");
        iLikeYouBackground.setShapeId("rect0");

        // These stickers get only the from_template tag, so they stay selectable, with 1 as the
        // final Image argument.
        addSticker(iLikeYouCollage, "template_i_like_you_sticker2", 0.25866666f, 0.7953333f, 0.394f, 0, true);
        addSticker(iLikeYouCollage, "template_i_like_you_sticker3", 0.782f, 0.8153333f, 0.308f, 0, true);

        addTemplate(new CollageTemplate("template_i_like_you", R.drawable.thumb_template_i_like_you, iLikeYouCollage, "template_i_like_you_assets"));

        // You're Awesome
        Collage awesomeCollage = new Collage("floating_templates_layout_id");
        awesomeCollage.setBorderWidthRatio(0);
        Background awesomeCollageBackground = createBackground(awesomeCollage, "template_awesome_background");
        awesomeCollageBackground.setShapeId("rect0");

        // One sticker only, placed in the lower left.
        addSticker(awesomeCollage, "template_awesome_sticker1", 0.197f, 0.800f, 0.350f, 0, true);

        addTemplate(new CollageTemplate("template_awesome", R.drawable.thumb_template_awesome, awesomeCollage, "template_youre_awesome_assets"));

        // Hello Weekend

        Collage helloWeekendCollage = new Collage("floating_templates_layout_id");
        helloWeekendCollage.setBorderWidthRatio(0);
        Background helloWeekendCollageBackground = createBackground(helloWeekendCollage, "template_hello_weekend_background");
        helloWeekendCollageBackground.setShapeId("rect0");

        // One sticker only, placed in the lower right.
        addSticker(helloWeekendCollage, "template_hello_weekend_sticker1", 0.766f, 0.794f, 0.39666668f, 0, true);

        addTemplate(new CollageTemplate("template_hello_weekend", R.drawable.thumb_template_hello_weekend, helloWeekendCollage, "template_hello_weekend_assets"));


        // Be Happy
        Collage beHappyCollage = new Collage("floating_templates_layout_id");
        beHappyCollage.setBorderWidthRatio(0);
        Background beHappyCollageBackground = createBackground(beHappyCollage, "template_be_happy_background");
        beHappyCollageBackground.setShapeId("rect0");

        addSticker(beHappyCollage, "template_be_happy_sticker1", 0.793f, 0.777f, 0.356f, 0, true);

        addTemplate(new CollageTemplate("template_be_happy", R.drawable.thumb_template_be_happy, beHappyCollage, "template_be_happy_assets"));


        // Beautiful Day
        Collage beautifulDayCollage = new Collage("floating_templates_layout_id");
        beautifulDayCollage.setBorderWidthRatio(0);
        Background beautifulDayCollageBackground = createBackground(beautifulDayCollage, "template_beautiful_day_background");
        beautifulDayCollageBackground.setShapeId("rect0");

        // This template holds two stickers; the text sticker sits near the top edge with cY below
        // 0.1.
        addSticker(beautifulDayCollage, "template_beautiful_day_sticker_text", 0.354f, 0.096666664f, 0.616f, 0, true);
        addSticker(beautifulDayCollage, "template_beautiful_day_sticker_fox", 0.75733334f, 0.8066667f, 0.486f, 0, true);

        addTemplate(new CollageTemplate("template_beautiful_day", R.drawable.thumb_template_beautiful_day, beautifulDayCollage, "template_beautiful_day_assets"));


        // Best Friends Forever 2

        Collage bestFriendsForeverCollage2 = new Collage("floating_templates_layout_id");
        bestFriendsForeverCollage2.setBorderWidthRatio(0);
        Background bestFriendsForeverCollageBackground2 = createBackground(bestFriendsForeverCollage2, "template_best_friends_forever_2_background");
        bestFriendsForeverCollageBackground2.setShapeId("rect0");

        // Two stickers at opposite corners; their fractional values are passed through as written.
        addSticker(bestFriendsForeverCollage2, "template_best_friends_forever_2_sticker1", 0.7546667f, 0.844f, 0.42666668f, 0, true);
        addSticker(bestFriendsForeverCollage2, "template_best_friends_forever_2_sticker2", 0.23266667f, 0.12866667f, 0.37666667f, 0, true);

        addTemplate(new CollageTemplate("template_best_friends_forever_2", R.drawable.thumb_template_best_friends_forever_2, bestFriendsForeverCollage2, "template_best_friends_forever_2_assets"));

        // Happy Easter
        Collage happyEasterCollage = new Collage("floating_templates_layout_id");
        happyEasterCollage.setBorderWidthRatio(0);
        Background happyEasterCollageBackground = createBackground(happyEasterCollage, "template_happy_easter_background");
        happyEasterCollageBackground.setShapeId("rect0");

        // One sticker only, in the lower right area.
        addSticker(happyEasterCollage, "template_happy_easter_sticker1", 0.748f, 0.777f, 0.478f, 0, true);

        addTemplate(new CollageTemplate("template_happy_easter", R.drawable.thumb_template_happy_easter, happyEasterCollage, "template_happy_easter_assets"));

        // New Year
        Collage newYearCollage = new Collage("floating_templates_layout_id");
        newYearCollage.setBorderWidthRatio(0);
        Background newYearCollageBackground = createBackground(newYearCollage, "template_new_year_2017_background");
        newYearCollageBackground.setShapeId("rect0");

        // Two stickers, one near the bottom center and one in the upper left.
        addSticker(newYearCollage, "template_new_year_2017_sticker_down", 0.49f, 0.858f, 0.50666666f, 0, true);
        addSticker(newYearCollage, "template_new_year_2017_sticker_text", 0.21f, 0.16666667f, 0.34333333f, 0, true);

        addTemplate(new CollageTemplate("template_new_year_2017", R.drawable.thumb_template_new_year_2017, newYearCollage, "template_new_year_2017_assets"));

        // XMAS 2015
        Collage xmas2015Collage1 = new Collage("floating_templates_layout_id");
        // The xmas series goes back to addFloatingSticker, so its stickers use 5 as the final
        // Image argument and stay selectable unless added by the locked or unselectable helper.
        xmas2015Collage1.setBorderWidthRatio(0);

        Background background2015xmas1 = createBackground(xmas2015Collage1, "templates_xmas_2015-1-bg");
        background2015xmas1.setShapeId("rect0");

        addFloatingSticker(xmas2015Collage1, "templates_xmas_2015-1-1", 0.223f, 0.754f, 0.400f, 0);
        addTemplate(new CollageTemplate("templates_xmas_2015_1", R.drawable.thumb_templates_xmas_2015_1, xmas2015Collage1, "templates_xmas_2015_assets"));

        // XMAS 2015-2
        Collage xmas2015Collage2 = new Collage("floating_templates_layout_id");
        xmas2015Collage2.setBorderWidthRatio(0);

        Background background2015xmas2 = createBackground(xmas2015Collage2, "templates_xmas_2015-2-bg");
        background2015xmas2.setShapeId("rect0");

        // The border goes through addUnselectableSticker and the flakes through addLockedSticker.
        // Both images get the same two tags and the same center, size and angle arguments, and
        // differ only in the final Image argument, 1 versus 5.
        addUnselectableSticker(xmas2015Collage2, "templates_xmas_2015-2-border", 0.5f, 0.5f, 1f, 0);
        addLockedSticker(xmas2015Collage2, "templates_xmas_2015-2-flakes", 0.5f, 0.5f, 1f, 0);

        // The two floating stickers follow the two locked overlays and carry only the
        // from_template tag.
        addFloatingSticker(xmas2015Collage2, "templates_xmas_2015-2-1", 0.292f, 0.222f, 0.458f, 0);
        addFloatingSticker(xmas2015Collage2, "templates_xmas_2015-2-2", 0.707f, 0.738f, 0.380f, 0);
        addTemplate(new CollageTemplate("templates_xmas_2015_2", R.drawable.thumb_templates_xmas_2015_2, xmas2015Collage2, "templates_xmas_2015_assets"));

        // XMAS 2015-3
        Collage xmas2015Collage3 = new Collage("floating_templates_layout_id");
        xmas2015Collage3.setBorderWidthRatio(0);

        Background background2015xmas3 = createBackground(xmas2015Collage3, "templates_xmas_2015-3-bg");
        background2015xmas3.setShapeId("rect0");

        // A single large sticker with a slight negative rotation.
        addFloatingSticker(xmas2015Collage3, "templates_xmas_2015-3-1", 0.504f, 0.807f, 0.857f, -3.16f);
        addTemplate(new CollageTemplate("templates_xmas_2015_3", R.drawable.thumb_templates_xmas_2015_3, xmas2015Collage3, "templates_xmas_2015_assets"));

        // XMAS 2015-4
        Collage xmas2015Collage4 = new Collage("floating_templates_layout_id");
        xmas2015Collage4.setBorderWidthRatio(0);

        Background background205xmas4 = createBackground(xmas2015Collage4, "templates_xmas_2015-4-bg");
        background205xmas4.setShapeId("rect0");

        // Five stickers; only the second is rotated.
        addFloatingSticker(xmas2015Collage4, "templates_xmas_2015-4-1", 0.19f, 0.165f, 0.300f, 0);
        addFloatingSticker(xmas2015Collage4, "templates_xmas_2015-4-2", 0.380f, 0.330f, 0.330f, 2.35f);
        addFloatingSticker(xmas2015Collage4, "templates_xmas_2015-4-3", 0.5f, 0.86f, 0.210f, 0);
        addFloatingSticker(xmas2015Collage4, "templates_xmas_2015-4-4", 0.233f, 0.880f, 0.200f, 0);
        addFloatingSticker(xmas2015Collage4, "templates_xmas_2015-4-5", 0.74f, 0.84f, 0.200f, 0);

        addTemplate(new CollageTemplate("templates_xmas_2015_4", R.drawable.thumb_templates_xmas_2015_4, xmas2015Collage4, "templates_xmas_2015_assets"));

        // XMAS 2015-5
        Collage xmas2015Collage5 = new Collage("floating_templates_layout_id");
        xmas2015Collage5.setBorderWidthRatio(0);

        Background background2015xmas5 = createBackground(xmas2015Collage5, "templates_xmas_2015-5-bg");
        background2015xmas5.setShapeId("rect0");

        // Five stickers, three near the top and two near the bottom.
        addFloatingSticker(xmas2015Collage5, "templates_xmas_2015-5-1", 0.51f, 0.12f, 0.550f, 0);
        addFloatingSticker(xmas2015Collage5, "templates_xmas_2015-5-2", 0.85f, 0.12f, 0.150f, 0);
        addFloatingSticker(xmas2015Collage5, "templates_xmas_2015-5-3", 0.15f, 0.130f, 0.140f, 0);
        addFloatingSticker(xmas2015Collage5, "templates_xmas_2015-5-4", 0.47f, 0.82f, 0.310f, 0);
        addFloatingSticker(xmas2015Collage5, "templates_xmas_2015-5-5", 0.65f, 0.89f, 0.100f, 0);

        addTemplate(new CollageTemplate("templates_xmas_2015_5", R.drawable.thumb_templates_xmas_2015_5, xmas2015Collage5, "templates_xmas_2015_assets"));


        // XMAS 2015-6-1
        Collage xmas2015Collage6_1 = new Collage("templates_xmas_2015_6_1");
        // The four templates of this series use their own layout ids, zero border and round-corner
        // factor, a rect0 background and no stickers.
        xmas2015Collage6_1.setBorderWidthRatio(0);
        xmas2015Collage6_1.setRoundCornerFactor(0);

        Background background2015xmas6_1 = createBackground(xmas2015Collage6_1, "templates_xmas_2015-6-bg-1");
        background2015xmas6_1.setShapeId("rect0");

        addTemplate(new CollageTemplate("templates_xmas_2015_6_1", R.drawable.thumb_templates_xmas_2015_6_1, xmas2015Collage6_1, "templates_xmas_2015_assets"));

        // XMAS 2015-6-2
        Collage xmas2015Collage6_2 = new Collage("templates_xmas_2015_6_2");
        xmas2015Collage6_2.setBorderWidthRatio(0);
        xmas2015Collage6_2.setRoundCornerFactor(0);

        Background background2015xmas6_2 = createBackground(xmas2015Collage6_2, "templates_xmas_2015-6-bg-2");
        background2015xmas6_2.setShapeId("rect0");

        addTemplate(new CollageTemplate("templates_xmas_2015_6_2", R.drawable.thumb_templates_xmas_2015_6_2, xmas2015Collage6_2, "templates_xmas_2015_assets"));

        // XMAS 2015-6-3
        Collage xmas2015Collage6_3 = new Collage("templates_xmas_2015_6_3");
        xmas2015Collage6_3.setBorderWidthRatio(0);
        xmas2015Collage6_3.setRoundCornerFactor(0);

        Background background2015xmas6_3 = createBackground(xmas2015Collage6_3, "templates_xmas_2015-6-bg-3");
        background2015xmas6_3.setShapeId("rect0");

        addTemplate(new CollageTemplate("templates_xmas_2015_6_3", R.drawable.thumb_templates_xmas_2015_6_3, xmas2015Collage6_3, "templates_xmas_2015_assets"));

        // XMAS 2015-6-4
        Collage xmas2015Collage6_4 = new Collage("templates_xmas_2015_6_4");
        xmas2015Collage6_4.setBorderWidthRatio(0);
        xmas2015Collage6_4.setRoundCornerFactor(0);

        Background background2015xmas6_4 = createBackground(xmas2015Collage6_4, "templates_xmas_2015-6-bg-4");
        background2015xmas6_4.setShapeId("rect0");

        addTemplate(new CollageTemplate("templates_xmas_2015_6_4", R.drawable.thumb_templates_xmas_2015_6_4, xmas2015Collage6_4, "templates_xmas_2015_assets"));

        // Warm winter Collage

        Collage warmWinterCollage = new Collage("floating_templates_layout_id");
        // Same construction as the other single-theme templates: zero border, rect0 background and
        // one sticker added with isMain true.
        warmWinterCollage.setBorderWidthRatio(0);
        Background warmWinterCollageBackground = createBackground(warmWinterCollage, "template_warm_winter_background");
        warmWinterCollageBackground.setShapeId("rect0");

        addSticker(warmWinterCollage, "template_warm_winter_sticker1", 0.804f, 0.7313333f, 0.33733332f, 0, true);

        addTemplate(new CollageTemplate("template_warm_winter", R.drawable.thumb_template_warm_winter, warmWinterCollage, "template_warm_winter_assets"));

    }

    /**
     * Builds a sticker tagged only from_template, so it stays selectable, with the same
     * template_sticker: id scheme as addSticker and 5 as the final Image argument.
     */
    private static void addFloatingSticker(Collage collage, String resourceName, float cX, float cY, float relSize, float angle) {
        Image image = new Image(Image.TYPE_STICKER, "template_sticker:" + resourceName, resourceName, cX, cY, relSize, false, angle, 5);
        image.addTag("from_template");
        collage.addFloatingImage(image);
    }

    /**
     * Same image as addFloatingSticker plus the unselectable tag; compared with
     * addUnselectableSticker only the final Image argument differs, 5 rather than 1.
     */
    private static void addLockedSticker(Collage collage, String resourceName, float cX, float cY, float relSize, float angle) {
        Image image = new Image(Image.TYPE_STICKER, "template_sticker:" + resourceName, resourceName, cX, cY, relSize, false, angle, 5);
        image.addTag("from_template");
        image.addTag("unselectable");
        collage.addFloatingImage(image);
    }

    /**
     * Rebuilds the catalogue from scratch: both collections are emptied, the built-ins go in
     * first, then the parsed JSON files are appended. It does not clear templatesByHoleCount
     * itself; the first addTemplate during loadBuiltInTemplates empties it, as every new id does.
     * As a synchronized static method it holds the CollageTemplates class lock, so two reloads
     * cannot interleave.
     */
    public static synchronized void reloadTemplates(Context context) {
        templatesById.clear();
        templates.clear();
        // The flag stays set until the scan below completes, so a reload that stops part-way
        // leaves it set and the next constructor call tries again.
        needsReload = true;

        // Built-ins are added first so that, with duplicates rejected by id, a JSON file can add
        // templates but cannot replace a built-in one.
        loadBuiltInTemplates();

        // A null result ends the reload here with only the built-ins in place, before needsReload
        // is cleared.
        String contentPackDir = Files.getTemplatesDir(context);

        if (contentPackDir == null) {
            // no content pack directory, keep only the built-in templates
            return;
        }
        File contentPackDirFile = new File(contentPackDir);
        // A null array from FileUtil.listFiles skips the scan but still lets needsReload be
        // cleared, since only the early return above bypasses the last line.
        File[] templateFiles = FileUtil.listFiles(contentPackDirFile);
        if (templateFiles != null) {
            // One Gson instance serves every file in the loop.
            Gson gson = new Gson();
            for (File templateFile : templateFiles) {
                try {
                    // Only names ending in .json are read; other files are passed over without
                    // logging. The check is case-sensitive, so a name ending in .JSON is skipped.
                    if (templateFile.getName().endsWith(".json")) {
                        String templateJsonString = FileUtil.readFileAsString(templateFile.getAbsolutePath());
                        // Gson maps the JSON onto CollageTemplate's fields by reflection and
                        // returns null for empty input, which the next check skips without
                        // logging.
                        CollageTemplate template = gson.fromJson(templateJsonString, CollageTemplate.class);
                        if (template != null) {
                            // A parsed template whose id is already present, such as one reusing a
                            // built-in id or an earlier file's id, is dropped by addTemplateAt.
                            addTemplate(template);
                        }
                    }
                } catch (IOException e) {
                    // A file that cannot be read is logged and skipped, and the loop goes on with
                    // the remaining files.
                    Log.error(LOG_TAG, "error loading template: " + templateFile.getAbsolutePath() + ": ", e);
                } catch (JsonParseException e) {
                    // A file that cannot be parsed is logged and skipped in the same way.
                    Log.error(LOG_TAG, "error loading template: " + templateFile.getAbsolutePath() + ": ", e);
                }
            }
        }
        // Reached only when no exception escaped the loop; any exception other than IOException
        // and JsonParseException propagates and leaves the flag true.
        needsReload = false;
    }


    /*package*/ List<CollageTemplate> findTemplates(int holes, String theme, Layouts layouts, Context context) {
        // holes indexes the ten-entry cache, so a count of 10 or more returns a fresh empty list.
        // A negative count is not checked here and reaches the array access below, which throws
        // ArrayIndexOutOfBoundsException.
        if (holes >= templatesByHoleCount.length) {
            return new ArrayList<CollageTemplate>();
        }

        // Each cache entry is built the first time its hole count is asked for, from the templates
        // list as it is at that moment, and is reused until addTemplateAt adds a template.
        List<CollageTemplate> result = templatesByHoleCount[holes];

        // Example: with holes 3 and an empty entry, each template's layout is looked up; layouts
        // with 3 holes or with 0 holes are kept, one with 2 holes is left out, and a template
        // whose layout comes back null is left out too. A query for 0 holes keeps only hole-free
        // layouts, since both tests then ask for size 0.
        if (result == null) {
            result = new ArrayList<CollageTemplate>();
            // The list is stored in the cache before the loop fills it, and a null-theme query
            // hands back this same object rather than a copy, so changes a caller makes to it also
            // change the cache.
            templatesByHoleCount[holes] = result;
            for (CollageTemplate template : templates) {
                // Each template's collage is fetched with the caller's context and resolved
                // through the caller's Layouts, so the cached entry reflects whatever those
                // returned on the call that built it.
                Collage templateCollage = template.getCollage(context);
                Layout layout = layouts.getLayoutOf(templateCollage);
                // layouts without holes fit any hole count
                if (layout != null && (layout.getHoles().size() == holes || layout.getHoles().size() == 0)) {
                    result.add(template);
                }
            }
        }

        // With no theme, the cached list itself is returned.
        if (theme == null) {
            return result;
        }

        // Themed results are filtered from the hole-count list on each call and are never cached,
        // so a change to a layout's theme shows up on the next call without a cache reset.
        List<CollageTemplate> themedResult = new ArrayList<CollageTemplate>();
        for (CollageTemplate template : result) {
            Collage templateCollage = template.getCollage(context);
            Layout layout = layouts.getLayoutOf(templateCollage);
            // Only templates whose layout was found when the cache entry was built are in the
            // cached list, which is what lets getTheme be called here without a null check. The
            // check still depends on getLayoutOf returning a layout now as well. A layout with a
            // null theme never matches.
            if (theme.equals(layout.getTheme())) {
                themedResult.add(template);
            }
        }
        // The themed list is new on every call, so unlike the null-theme case a caller may change
        // it without affecting the cache.
        return themedResult;
    }
}
