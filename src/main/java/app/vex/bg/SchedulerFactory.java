package app.vex.bg;

import android.content.Context;
import android.os.Build;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.background.systemalarm.SystemAlarmService;
import androidx.work.impl.background.systemjob.SystemJobService;

import workapi.WorkClock;
import workapi.WorkConfiguration;
import workapi.WorkLogger;
import workutil.PackageUtils;

/**
 * Function reference to ConfigParser.createSchedulers. It takes six arguments and returns the
 * schedulers WorkManager will use.
 */
public final class SchedulerFactory extends runtime.FunctionReference implements functions.Function6 {
    public static final SchedulerFactory CREATE_SCHEDULERS = new SchedulerFactory(6, ConfigParser.class, "createSchedulers", "createSchedulers(Landroid/content/Context;Landroidx/work/Configuration;Landroidx/work/impl/utils/taskexecutor/TaskExecutor;Landroidx/work/impl/WorkDatabase;Landroidx/work/impl/constraints/trackers/Trackers;Landroidx/work/impl/Processor;)Ljava/util/List;", 1);

    @Override // functions.Function6
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6) {
        Context context = (Context) obj;
        WorkConfiguration configuration = (WorkConfiguration) obj2;
        taskexecutor.TaskRunner taskRunner = (taskexecutor.TaskRunner) obj3;
        WorkDatabase workDatabase = (WorkDatabase) obj4;
        constraints.ConstraintTrackers trackers = (constraints.ConstraintTrackers) obj5;
        WorkProcessor processor = (WorkProcessor) obj6;
        int i = SchedulerLimits.LIMIT;
        WorkScheduler scheduler = null;
        // API 23 and later use the JobScheduler-backed scheduler. SystemJobService is enabled so
        // the system can bind to it.
        if (Build.VERSION.SDK_INT >= 23) {
            scheduler = new systemjob.SystemJobScheduler(context, workDatabase, configuration);
            PackageUtils.setComponentEnabled(context, SystemJobService.class, true);
            WorkLogger.get().getClass();
        } else {
            WorkClock clock = configuration.clock;
            try {
                // Optional scheduler, looked up by name so it is only used when present
                scheduler = (WorkScheduler) Class.forName("androidx.work.impl.background.gcm.GcmScheduler").getConstructor(Context.class, WorkClock.class).newInstance(context, clock);
                WorkLogger.get().getClass();
            } catch (Throwable unused) {
                WorkLogger.get().getClass();
            }
            // Without the optional scheduler, alarms are used. SystemAlarmService is enabled so
            // its intents can be delivered.
            if (scheduler == null) {
                scheduler = new systemalarm.SystemAlarmScheduler(context);
                PackageUtils.setComponentEnabled(context, SystemAlarmService.class, true);
                WorkLogger.get().getClass();
            }
        }
        // Always two entries: the platform scheduler first, then the eager scheduler, which shares
        // the processor and task runner.
        return collections.ListUtils.listOf(new WorkScheduler[]{scheduler, new greedy.EagerScheduler(context, configuration, trackers, processor, new launcher.WorkLauncher(processor, taskRunner), taskRunner)});
    }

    public SchedulerFactory(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }
}
