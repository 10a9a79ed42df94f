/*
 * Names the three YAML files that Config keeps, in the same order as its array slots.
 */
package mc.metype.points.enums;

public enum ConfigurationFile {
    PointsConfiguration,
    MenuConfiguration,
    MessageConfiguration
}
