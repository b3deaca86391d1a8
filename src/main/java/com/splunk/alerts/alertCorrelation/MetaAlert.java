/*
 * An identified cluster of alerts whose merged representative Group is rebuilt from the groups the
 * shared KnowledgeBase holds for it. Identity is the ID alone, which lets it serve as a key in
 * that KnowledgeBase.
 */
package com.splunk.alerts.alertCorrelation;

import static com.splunk.alerts.Constants.MAX_SIMILARITY_SCORE;

import com.splunk.alerts.alertCorrelation.util.GroupUtil;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class MetaAlert {
    private final String id;
    private final MetaAlertManager mam;
    private Group alertGroup;

    // ID is an auto-generated UUID
    public MetaAlert(MetaAlertManager mam) {
        this.id = UUID.randomUUID().toString();
        this.mam = mam;
        this.alertGroup = null;
    }

    // Uses the given ID instead of generating one
    public MetaAlert(String id, MetaAlertManager mam) {
        this.id = id;
        // alertGroup is left at its default of null until the first merge.
        this.mam = mam;
    }

    @Override
    public boolean equals(Object o) {
        // self check
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // cast to our own type and compare ids
        MetaAlert metaAlert = (MetaAlert) o;
        // Only the ID is compared. The group contents and manager are ignored, which keeps this
        // consistent with hashCode.
        return this.id.equals(metaAlert.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public void updateAlertGroup(double matchSimilarity,
                                 double minAlertMatchSimilarity,
                                 Integer maxValLimit,
                                 double minKeyOccurrence,
                                 double minValOccurrence,
                                 Map<String, Double> w) {
        // A similarity of exactly 1 keeps the current group, which stays null if no merge has
        // happened yet. Any other value re-merges every stored group for this meta-alert. That
        // requires this meta-alert to be registered in the KnowledgeBase, because getGroups throws
        // on an unknown one.
        if (matchSimilarity != MAX_SIMILARITY_SCORE) {
            this.alertGroup = GroupUtil.mergeGroups(mam.getKnowledgeBase().getGroups(this),
                    minAlertMatchSimilarity,
                    maxValLimit,
                    minKeyOccurrence,
                    minValOccurrence,
                    w);
        }
    }

    public Group getAlertGroup() {
        return alertGroup;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        // Produces JSON-like text with the ID in quotes and the group's own toString, or null when
        // no group exists yet.
        return "{\n" +
                "  \"id\": \"" + id + "\",\n" +
                "  \"group\": " + (alertGroup != null ? alertGroup.toString() : "null") + "\n" +
                "}";
    }
}
