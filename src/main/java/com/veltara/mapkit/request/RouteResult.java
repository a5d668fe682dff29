/*
 * Holds a route's list of RouteInstruction steps; the setter stores the caller's list reference
 * and the getter returns that same reference.
 */
package com.veltara.mapkit.request;

import com.veltara.mapkit.model.RouteInstruction;

import java.util.List;

public class RouteResult {
    private List<RouteInstruction> instructions;

    public List<RouteInstruction> getInstructions() {
        return instructions;
    }

    public void setInstructions(List<RouteInstruction> instructions) {
        this.instructions = instructions;
    }
}
