/*
 * Stands in for the sibling product's activities plug-in: the activities service setting.
 */
package stubs.services;

public class ActivitiesSetting extends ServiceSetting {
}
