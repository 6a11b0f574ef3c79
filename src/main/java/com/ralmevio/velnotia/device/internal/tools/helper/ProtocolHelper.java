/*
 * Turns a Protocol into the ordered list of text commands for a pipette. The public entry method
 * writes a header, then one numbered "T<n>=" line per task, opening and closing a bracket around
 * each loop's sub-tasks, and finally a closing "Te" line. Each task body comes from the private
 * per-type translator, which picks the auto or manual command prefix from the task's auto flag and
 * passes formatted parameters to the joiner. Volumes are formatted for the given model. Speeds and
 * statuses are written as their numeric values.
 */
package com.ralmevio.velnotia.device.internal.tools.helper;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.model.pipetman.DispenseSpeed;
import com.ralmevio.velnotia.device.api.model.pipetman.PipetteModel;
import com.ralmevio.velnotia.device.api.model.protocol.AspireNormalTask;
import com.ralmevio.velnotia.device.api.model.protocol.AspireTask;
import com.ralmevio.velnotia.device.api.model.protocol.BeeperTask;
import com.ralmevio.velnotia.device.api.model.protocol.DispenseAllTask;
import com.ralmevio.velnotia.device.api.model.protocol.DispenseTask;
import com.ralmevio.velnotia.device.api.model.protocol.LoopTask;
import com.ralmevio.velnotia.device.api.model.protocol.MixTask;
import com.ralmevio.velnotia.device.api.model.protocol.Protocol;
import com.ralmevio.velnotia.device.api.model.protocol.ProtocolTask;
import com.ralmevio.velnotia.device.api.model.protocol.PurgeTask;
import com.ralmevio.velnotia.device.api.model.protocol.RepetitiveTask;
import com.ralmevio.velnotia.device.api.model.protocol.ReverseTask;
import com.ralmevio.velnotia.device.api.model.protocol.TaskType;
import com.ralmevio.velnotia.device.api.model.protocol.WaitForUserActionTask;
import com.ralmevio.velnotia.device.api.model.protocol.WaitTask;
import com.ralmevio.velnotia.device.internal.model.PipetmanCommand;
import com.ralmevio.velnotia.device.internal.tools.formatter.VolumeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the helper for {@link Protocol}.
 *
 */
public abstract class ProtocolHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProtocolHelper.class);

	/**
	 * Generates the {@link List} of commands for the given {@link Protocol}.
	 * @param model the {@link PipetteModel}.
	 * @param protocol the {@link Protocol}.
	 * @return the {@link List}.
	 * @throws DeviceAPIException on error.
	 */
	public static List<String> generateCommands(PipetteModel model, Protocol protocol) throws DeviceAPIException {
		LOGGER.info("generating commands for protocol {} ...", protocol);

		List<String> cmds = new ArrayList<String>();
		// Task counter shared by the header and all tasks, loop markers included. It starts at 1
		// because the "Tb" line carries no number.
		int nbCmd = 1;

		// Header example: position 2, name "P", timestamp 123 gives "Tb=2,P,123", using each
		// value's String.valueOf form.
		cmds.add(String.format("Tb=%s,%s,%s", protocol.getPosition(), protocol.getName(), protocol.getTimestamp()));
		// Optimization on gives "T1=R" and off gives "T1=N". The next line then takes number 2 for
		// the pressuring flag.
		cmds.add(String.format("T%d=%s", nbCmd++, protocol.isOptimization() ? "R" : "N"));
		cmds.add(String.format("T%d=%s", nbCmd++, protocol.isPressuringAuto() ? "O1" : "O0"));
		LOGGER.info("header is {}", cmds);

		for (ProtocolTask task : protocol.getTasks()) {
			LOGGER.info("treating task {}", task);

			// A loop is expanded here, because the per-task translator has no LOOP case and would
			// throw on it. Sub-tasks are handed straight to that translator, so a loop nested
			// inside a loop ends in a DeviceAPIException.
			if (task.getTaskType() == TaskType.LOOP) {
				LoopTask loopTask = (LoopTask)task;

				// Example: optimization on, pressuring off, tasks [beeper, loop of 3 over one
				// wait] gives T1=R, T2=O0, T3=beeper, T4=L3, T5=wait, T6=H, then Te.
				String startLoop = String.format("T%d=L%d", nbCmd++, loopTask.getNbLoop());
				cmds.add(startLoop);
				LOGGER.info("start loop command is ({})", startLoop);

				for (ProtocolTask loopSubTask : loopTask.getTasks()) {
					// Sub-tasks go through the same counter as top-level tasks, so numbering stays
					// continuous across the loop markers.
					cmds.add(String.format("T%d=%s", nbCmd++, getCommand(model, loopSubTask)));
				}

				// The "H" line closes the loop opened by "L". It is added even when the loop has
				// no sub-tasks.
				String endLoop = String.format("T%d=H", nbCmd++);
				cmds.add(endLoop);
				LOGGER.info("end loop command is ({})", endLoop);
			} else {
				cmds.add(String.format("T%d=%s", nbCmd++, getCommand(model, task)));
			}
		}

		// The closing line carries no number. It comes after every task, even when the task list
		// is empty.
		String endProtocol = "Te";
		cmds.add(endProtocol);
		LOGGER.info("end protocol command is ({})", endProtocol);

		return cmds;
	}

	/**
	 * Maps one non-loop task to its command body, without the "T<n>=" prefix. Any type without a
	 * case here ends in a DeviceAPIException.
	 */
	private static String getCommand(PipetteModel model, ProtocolTask task) throws DeviceAPIException {
		String command;

		// build the correct command according to the protocol task type
		switch (task.getTaskType()) {
			case ASPIRE_NORMAL:
				AspireNormalTask aspireNormalTask = (AspireNormalTask)task;
				// The local variables declared in this case are in scope for the whole switch
				// block, so the later cases reassign them instead of declaring them again.
				String volume = VolumeFormatter.format(aspireNormalTask.getVolume(), model);
				String aspirateSpeed = String.valueOf(aspireNormalTask.getAspirateSpeed().getValue());
				String text = aspireNormalTask.getText();

				// Auto variants leave out the text parameter, so an auto command has one field
				// fewer than its manual form.
				if (aspireNormalTask.isAuto()) {
					command = buildCommand(PipetmanCommand.ASPIRE_NORMAL_AUTO_TASK, volume, aspirateSpeed);
				} else {
					command = buildCommand(PipetmanCommand.ASPIRE_NORMAL_TASK, volume, aspirateSpeed, text);
				}
				break;

			case ASPIRE:
				AspireTask aspireTask = (AspireTask)task;
				volume = VolumeFormatter.format(aspireTask.getVolume(), model);
				aspirateSpeed = String.valueOf(aspireTask.getAspirateSpeed().getValue());
				text = aspireTask.getText();

				if (aspireTask.isAuto()) {
					command = buildCommand(PipetmanCommand.ASPIRE_AUTO_TASK, volume, aspirateSpeed);
				} else {
					command = buildCommand(PipetmanCommand.ASPIRE_TASK, volume, aspirateSpeed, text);
				}
				break;

			case BEEPER:
				BeeperTask beeperTask = (BeeperTask)task;
				command = buildCommand(PipetmanCommand.BEEPER_TASK, beeperTask.getStatus().getValue());
				break;

			case DISPENSE_ALL:
				DispenseAllTask dispenseAllTask = (DispenseAllTask)task;
				String dispenseSpeed = String.valueOf(dispenseAllTask.getDispenseSpeed().getValue());
				text = dispenseAllTask.getText();

				if (dispenseAllTask.isAuto()) {
					command = buildCommand(PipetmanCommand.DISPENSE_ALL_AUTO_TASK, dispenseSpeed);
				} else {
					command = buildCommand(PipetmanCommand.DISPENSE_ALL_TASK, dispenseSpeed, text);
				}
				break;

			case DISPENSE:
				DispenseTask dispenseTask = (DispenseTask)task;
				volume = VolumeFormatter.format(dispenseTask.getVolume(), model);
				dispenseSpeed = String.valueOf(dispenseTask.getDispenseSpeed().getValue());
				text = dispenseTask.getText();

				if (dispenseTask.isAuto()) {
					command = buildCommand(PipetmanCommand.DISPENSE_AUTO_TASK, volume, dispenseSpeed);
				} else {
					command = buildCommand(PipetmanCommand.DISPENSE_TASK, volume, dispenseSpeed, text);
				}
				break;

			case MIX:
				MixTask mixTask = (MixTask)task;
				volume = VolumeFormatter.format(mixTask.getVolume(), model);
				aspirateSpeed = String.valueOf(mixTask.getAspirateSpeed().getValue());
				dispenseSpeed = String.valueOf(mixTask.getDispenseSpeed().getValue());
				String nbCycles = String.valueOf(mixTask.getNbCycles());
				text = mixTask.getText();

				if (mixTask.isAuto()) {
					command = buildCommand(PipetmanCommand.MIX_AUTO_TASK, volume, aspirateSpeed, dispenseSpeed, nbCycles);
				} else {
					command = buildCommand(PipetmanCommand.MIX_TASK, volume, aspirateSpeed, dispenseSpeed, nbCycles, text);
				}
				break;

			case PURGE:
				PurgeTask purgeTask = (PurgeTask)task;
				// A purge always uses speed SIX. Only the text and the auto flag are read from the
				// task.
				dispenseSpeed = String.valueOf(DispenseSpeed.SIX.getValue());
				text = purgeTask.getText();

				if (purgeTask.isAuto()) {
					command = buildCommand(PipetmanCommand.PURGE_AUTO_TASK, dispenseSpeed);
				} else {
					command = buildCommand(PipetmanCommand.PURGE_TASK, dispenseSpeed, text);
				}
				break;

			case REPETITIVE:
				RepetitiveTask repetitiveTask = (RepetitiveTask)task;
				volume = VolumeFormatter.format(repetitiveTask.getVolume(), model);
				String nbOfAliquot = String.valueOf(repetitiveTask.getNbOfAliquot());
				aspirateSpeed = String.valueOf(repetitiveTask.getAspirateSpeed().getValue());
				dispenseSpeed = String.valueOf(repetitiveTask.getDispenseSpeed().getValue());
				text = repetitiveTask.getText();

				if (repetitiveTask.isAuto()) {
					command = buildCommand(PipetmanCommand.REPETITIVE_AUTO_TASK, volume, nbOfAliquot, aspirateSpeed, dispenseSpeed);
				} else {
					command = buildCommand(PipetmanCommand.REPETITIVE_TASK, volume, nbOfAliquot, aspirateSpeed, dispenseSpeed, text);
				}
				break;

			case REVERSE:
				ReverseTask reverseTask = (ReverseTask)task;
				volume = VolumeFormatter.format(reverseTask.getVolume(), model);
				aspirateSpeed = String.valueOf(reverseTask.getAspirateSpeed().getValue());
				dispenseSpeed = String.valueOf(reverseTask.getDispenseSpeed().getValue());
				text = reverseTask.getText();

				if (reverseTask.isAuto()) {
					command = buildCommand(PipetmanCommand.REVERSE_AUTO_TASK, volume, aspirateSpeed, dispenseSpeed);
				} else {
					command = buildCommand(PipetmanCommand.REVERSE_TASK, volume, aspirateSpeed, dispenseSpeed, text);
				}
				break;

			case WAIT_FOR_USER_ACTION:
				WaitForUserActionTask waitForUserActionTask = (WaitForUserActionTask)task;
				text = waitForUserActionTask.getText();

				// The literal "P" is sent as the first field ahead of the text.
				command = buildCommand(PipetmanCommand.WAIT_FOR_USER_ACTION_TASK, "P", text);
				break;

			case WAIT:
				WaitTask waitTask = (WaitTask)task;
				// The English locale forces a '.' decimal separator whatever the default locale
				// is, and one decimal is kept. For example, a duration of 5 is written as "5.0".
				String duration = String.format(Locale.ENGLISH, "%.1f", Double.valueOf(waitTask.getDuration()));
				text = waitTask.getText();

				command = buildCommand(PipetmanCommand.WAIT_TASK, duration, text);
				break;

			// Also reached by a LOOP task, since loops are expanded only by the caller.
			default:
				throw new DeviceAPIException("type not supported : " + task.getTaskType());
		}

		LOGGER.info("generated command is ({})", command);
		return command;
	}

	/**
	 * Appends each parameter followed by a comma directly after the command prefix. For example,
	 * params "10" and "3" give "<prefix>10,3," before the trailing comma is cut.
	 */
	private static String buildCommand(PipetmanCommand cmd, String... params) {
		StringBuilder builder = new StringBuilder(cmd.getCommand());
		for (String param : params) {
			builder.append(param).append(",");
		}

		// Drops the trailing comma. Every caller passes at least one parameter; with none, this
		// would cut the last character of the prefix itself.
		return builder.toString().substring(0, builder.toString().length() - 1);
	}
}
