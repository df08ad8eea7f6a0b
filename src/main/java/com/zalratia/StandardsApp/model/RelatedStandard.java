/*
 * Serializable related-standard entry: the title and icon data from TitleIconItem plus the
 * objectives under it, exposed read-only.
 */
package com.zalratia.StandardsApp.model;

import java.io.Serializable;
import java.util.List;

public class RelatedStandard extends TitleIconItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Can be null; unlike ResourceItem.getItems, the getter puts no empty list in its place.
     */
    private List<SimpleObjective> objectives;

    public List<SimpleObjective> getObjectives() {
        return this.objectives;
    }
}
