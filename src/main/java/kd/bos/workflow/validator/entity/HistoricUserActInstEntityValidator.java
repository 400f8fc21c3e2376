package kd.bos.workflow.validator.entity;

import kd.bos.workflow.validator.AbstractWorkflowValidator;

/**
 * Validator of the historic user activity instances of a testing plan's process.
 */
public class HistoricUserActInstEntityValidator extends AbstractWorkflowValidator {
}
