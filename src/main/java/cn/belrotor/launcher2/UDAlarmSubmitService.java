package cn.belrotor.launcher2;

/** The usage data submit service that the application keeps a reference to. */
public class UDAlarmSubmitService {
}
