/*
 * Builds the city's fixed list of notifications and, on each poll, hands at most one of them to
 * the listeners. Each notification pairs a condition with text, icon and location providers that
 * read live state from the catastrophe, traffic and management components, so conditions are
 * checked again on every poll. poll drops stale entries from a FIFO queue and refills it from the
 * list, in construction order, only when the queue is empty. It then pops the head unless the
 * notificator is locked. Closeable notifications that were shown go into a hidden set and stay
 * there until a refill sees their condition false, and a second constructor restores saved
 * per-notification state by matching ids.
 */
package info.zenromex.theotown.theotownmod.components.notification;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.components.DefaultCatastrophe;
import info.zenromex.theotown.theotownmod.components.DefaultTraffic;
import info.zenromex.theotown.theotownmod.components.buildingcontroller.FullHospitalController;
import info.zenromex.theotown.theotownmod.components.buildingcontroller.FullSchoolController;
import info.zenromex.theotown.theotownmod.components.buildingcontroller.PollutedWaterPumpController;
import info.zenromex.theotown.theotownmod.components.disaster.CrimeDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.MeteoriteDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.RiotDisaster;
import info.zenromex.theotown.theotownmod.components.disaster.UfoDisaster;
import info.zenromex.theotown.theotownmod.components.management.DefaultManagement;
import info.zenromex.theotown.theotownmod.components.management.attribute.Attribute;
import info.zenromex.theotown.theotownmod.components.management.attribute.AttributeFactory;
import info.zenromex.theotown.theotownmod.components.notification.condition.Condition;
import info.zenromex.theotown.theotownmod.components.notification.condition.DelayedConditionDecorator;
import info.zenromex.theotown.theotownmod.components.traffic.CarTrafficHandler;
import info.zenromex.theotown.theotownmod.components.traffic.FlyingTrafficHandler;
import info.zenromex.theotown.theotownmod.components.traffic.flyingobjectcontroller.FlyingObjectController;
import info.zenromex.theotown.theotownmod.components.traffic.flyingobjectcontroller.RocketController;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.BuildingType;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.map.Zone;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Notification;
import info.zenromex.theotown.theotownmod.map.components.NotificationAction;
import info.zenromex.theotown.theotownmod.map.components.NotificationListener;
import info.zenromex.theotown.theotownmod.map.components.Notificator;
import info.zenromex.theotown.theotownmod.map.objects.CrimeType;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;
import info.zenromex.theotown.theotownmod.stapel2d.util.Getter;
import info.zenromex.theotown.theotownmod.stapel2d.util.StaticGetter;
import info.zenromex.theotown.theotownmod.tools.MarkTool;
import info.zenromex.theotown.theotownmod.tools.ToolResolver;
import info.zenromex.theotown.theotownmod.tools.marker.TrafficMarker;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public final class DefaultNotificator extends Notificator {
	/**
	 * Holds only while a meteorite or UFO disaster is active and the rocket controller reported
	 * that a rocket caused it; the location is captured once, at the moment of issue.
	 */
	private class MissileNotification extends SimpleNotification {
		/**
		 * Tile position of the disaster, set when the notification is issued; it stays null if the
		 * disaster gave no location, and the location provider returns it as it is.
		 */
		float[] location;

		public MissileNotification(City city) {
			super(city);
			id = "$missiledisaster";
			icon = Resources.PEOPLE_GENERAL;
			setText(R.string.notify_missiledisaster);
			setCondition(new Condition(city) {
				// Latch for the current disaster episode: set once a rocket-caused disaster is
				// detected, and cleared when neither disaster is active.
				boolean issued;

				public boolean evaluate() {
					boolean result = false;
					MeteoriteDisaster meteoriteDisaster = ((DefaultCatastrophe) DefaultNotificator.this.city.components[CityComponent.TYPE_CATASTROPHE]).getDisaster(MeteoriteDisaster.class);
					UfoDisaster ufoDisaster = ((DefaultCatastrophe) DefaultNotificator.this.city.components[CityComponent.TYPE_CATASTROPHE]).getDisaster(UfoDisaster.class);
					if (meteoriteDisaster.isActive() || ufoDisaster.isActive()) {
						// Only evaluations made before issue look at the rocket flag; after issue
						// the method falls through and returns true for as long as either disaster
						// stays active.
						if (!issued) {
							// Check if a rocket did actually cause the disaster
							FlyingTrafficHandler flyingHandler = ((DefaultTraffic) DefaultNotificator.this.city.components[7]).getTrafficHandler(FlyingTrafficHandler.class);
							FlyingObjectController controller = null;
							// Takes the first controller whose exact class is RocketController;
							// because equals is used on the class, a subclass would not match.
							for (int i = 0; i < flyingHandler.controllers.size(); i++) {
								if (flyingHandler.controllers.get(i).getClass().equals(RocketController.class)) {
									controller = flyingHandler.controllers.get(i);
									break;
								}
							}
							RocketController rocketController =  (RocketController) controller;
							boolean causedAttack = rocketController.causedDisaster;
							// The flag is cleared every time it is read, so one rocket attack is
							// consumed by a single evaluation. If it was false here, issued stays
							// false and false is returned, and later polls during the same
							// disaster check the flag again.
							rocketController.causedDisaster = false;
							if (causedAttack) {
								issued = true;
								
								int[] disasterLocation = null;
								// When both disasters are active the meteorite location wins,
								// following the order of the isActive checks.
								if (meteoriteDisaster.isActive())
									disasterLocation = meteoriteDisaster.getLocation();
								else if (ufoDisaster.isActive())
									disasterLocation = ufoDisaster.getLocation();
								
								if (disasterLocation != null) {
									location = new float[] {disasterLocation[0], disasterLocation[1]};
								}
							}
							return issued;
						}
						result = true;
					} else {
						// Resetting the latch here lets a later rocket-caused disaster issue the
						// notification again.
						issued = false;
					}
					return result;
				}
			});

			locationProvider = new Getter<float[]>() {
				@Override
				public float[] get() {
					return location;
				}
			};
		}
	}

	Translator translator;

	/**
	 * While true, poll still cleans and refills the queue but hands nothing to listeners, so the
	 * head item waits until unlock.
	 */
	private boolean locked;
	/**
	 * Notifications that were shown and are closeable; a refill skips them until it finds their
	 * condition false once.
	 */
	private Set<Notification> hiddenNotifications = new HashSet<>();
	/**
	 * Kept in construction order, which becomes queue order, so earlier entries are announced
	 * first when several conditions hold at the same time.
	 */
	public List<Notification> notifications = new ArrayList<>();
	/**
	 * Pending notifications in FIFO order; because it is refilled only when empty, the items from
	 * one refill are shown one per poll before conditions are scanned again.
	 */
	private Queue<Notification> notificationQueue = new ArrayDeque<>();

	/**
	 * Fire, crime, the two riot variants, missile and welcome are registered in every game mode,
	 * and the remaining notifications are added only outside sandbox.
	 */
	public DefaultNotificator(City city) {
		this.city = city;
		translator = city.translator;

		// Fire
		addNotification(new FireNotification(city));

		// Crime
		sn = new SimpleNotification(city);
		sn.id = "$crime";
		sn.icon = Resources.PEOPLE_OFFICER;
		sn.setText(R.string.notify_crime);
		sn.setCondition(new Condition(city) {
			@Override
			public boolean evaluate() {
				CrimeDisaster crimeDisaster = ((DefaultCatastrophe) DefaultNotificator.this.city.components[CityComponent.TYPE_CATASTROPHE]).getDisaster(CrimeDisaster.class);
				// Compares enum ordinals, so only crime types declared after GRAFFITI trigger
				// this; graffiti itself and any type declared before it stay silent.
				return crimeDisaster.isActive() && crimeDisaster.getType().ordinal() > CrimeType.GRAFFITI.ordinal();
			}
		});
		sn.locationBuildingProvider = new Getter() {
			@Override
			public Object get() {
				return ((DefaultCatastrophe) DefaultNotificator.this.city.components[CityComponent.TYPE_CATASTROPHE]).getDisaster(CrimeDisaster.class).getCrimeBuilding();
			}
		};
		addNotification(sn);

		// Riots (demonstrations)
		final Getter riotLocation = new Getter<float[]>() {
			@Override
			public float[] get() {
				int[] tmap = ((DefaultCatastrophe) DefaultNotificator.this.city.components[CityComponent.TYPE_CATASTROPHE]).getDisaster(RiotDisaster.class).getLocation();
				return new float[] {tmap[0], tmap[1]};
			}
		};
		sn = new SimpleNotification(city);
		sn.id = "$demonstration";
		sn.important = true;
		sn.icon = Resources.PEOPLE_OFFICER;
		sn.textProvider = new Getter() {
			@Override
			public Object get() {
				RiotDisaster.Reason reason = ((DefaultCatastrophe) DefaultNotificator.this.city.components[CityComponent.TYPE_CATASTROPHE]).getDisaster(RiotDisaster.class).getReason();
				// With no reason the text is an empty string, whereas the riot variant below falls
				// back to a dedicated no-reason text.
				String s = "";
				if (reason != null) {
					Attribute attribute = reason.attribute;
					s = String.format(translator.translate(R.string.notify_demonstration), translator.translate(attribute.nameId));
				}
				return s;
			}
		};
		sn.setCondition(new Condition(city) {
			@Override
			public boolean evaluate() {
				// The demonstration and riot notifications split on getType values 1 and 2, so at
				// most one of the two holds at a time.
				return ((DefaultCatastrophe) DefaultNotificator.this.city.components[CityComponent.TYPE_CATASTROPHE]).getDisaster(RiotDisaster.class).getType() == 1;
			}
		});
		sn.locationProvider = riotLocation;
		sn.onLocationClick = new Runnable() {
			@Override
			public void run() {
				final RiotDisaster.Reason reason = ((DefaultCatastrophe) DefaultNotificator.this.city.components[CityComponent.TYPE_CATASTROPHE]).getDisaster(RiotDisaster.class).getReason();
				// Clicking the location applies the tool that ToolResolver maps to the complaint's
				// attribute; nothing happens when no reason is set.
				if (reason != null)
					city.applyComponent(new ToolResolver(city).resolve(reason.attribute));
			}
			
		};
		addNotification(sn);
		sn = new SimpleNotification(city);
		sn.id = "$riot";
		sn.important = true;
		sn.icon = Resources.PEOPLE_OFFICER;
		sn.textProvider = new Getter() {
			@Override
			public Object get() {
				RiotDisaster riotDisaster = ((DefaultCatastrophe) DefaultNotificator.this.city.components[CityComponent.TYPE_CATASTROPHE]).getDisaster(RiotDisaster.class);
				String s;
				if (riotDisaster.getReason() != null) {
					Attribute attribute = riotDisaster.getReason().attribute;
					s = String.format(translator.translate(R.string.notify_riot_reason), translator.translate(attribute.nameId));
				} else
					s = translator.translate(R.string.notify_riot_noreason);
				return s;
			}
		};
		sn.setCondition(new Condition(city) {
			@Override
			public boolean evaluate() {
				return ((DefaultCatastrophe) DefaultNotificator.this.city.components[CityComponent.TYPE_CATASTROPHE]).getDisaster(RiotDisaster.class).getType() == 2;
			}
		});
		sn.locationProvider = riotLocation;
		sn.onLocationClick = new Runnable() {
			@Override
			public void run() {
				final RiotDisaster.Reason reason = ((DefaultCatastrophe) DefaultNotificator.this.city.components[CityComponent.TYPE_CATASTROPHE]).getDisaster(RiotDisaster.class).getReason();
				if (reason != null)
					city.applyComponent(new ToolResolver(city).resolve(reason.attribute));
			}
			
		};
		addNotification(sn);
		
		// Missile disaster
		sn = new MissileNotification(city);
		addNotification(sn);


		// Welcome notification
		WelcomeNotification wn = new WelcomeNotification(city);
		addNotification(wn);

		if (city.mode != GameMode.SANDBOX)
			buildOtherNotifications();

		// Polling starts unlocked.
		locked = false;
	}

	public DefaultNotificator(City city, JsonReader in) throws IOException {
		// Chains to the plain constructor first, so the full list exists before saved entries are
		// matched against it.
		this(city);
		
		// Load saved data
		while (in.hasNext()) {
			// Each saved entry is a name followed by an object, and the name is compared with
			// getID. The first match loads its own fields between beginObject and endObject.
			// Example: a sandbox city reading "$noenergy" finds no match, because that
			// notification is built only outside sandbox, so its value is skipped.
			String name = in.nextName();
			Notification notification = null;
			for (Notification n : notifications) {
				if (name.equals(n.getID())) {
					notification = n;
					break;
				}
			}
			
			if (notification != null) {
				in.beginObject();
				notification.load(in);
				in.endObject();
			} else {
				in.skipValue();
			}
		}
	}
	
	/**
	 * Scratch reference reassigned for each notification while the list is built.
	 */
	private SimpleNotification sn; // Reused while building the notifications
	/**
	 * Appends in call order without checking ids, so if two entries shared an id, loading would
	 * restore only the first.
	 */
	private void addNotification(Notification notification) {
		notifications.add(notification);
	}

	private void buildOtherNotifications() {
		// Building property
		sn = new BuildingPropertyNotification(city, 0, 0.5f);
		sn.id = "$noenergy";
		sn.icon = Resources.PEOPLE_WORKMAN;
		sn.setText(R.string.notify_noenergy);
		addNotification(sn);
		sn = new BuildingPropertyNotification(city, 1, 0.5f);
		sn.id = "$nowater";
		sn.icon = Resources.PEOPLE_WORKMAN;
		sn.setText(R.string.notify_nowater);
		addNotification(sn);
		sn = new BuildingPropertyNotification(city, 2, 0.5f);
		sn.id = "$noroad";
		sn.icon = Resources.PEOPLE_WORKMAN;
		sn.setText(R.string.notify_noroad);
		addNotification(sn);
		sn = new BuildingPropertyNotification(city, 3, 0.25f);
		sn.id = "$nopark";
		sn.icon = Resources.PEOPLE_OFFICEWORKER;
		sn.setText(R.string.notify_park);
		addNotification(sn);
		sn = new BuildingPropertyNotification(city, 4, 0.25f);
		sn.id = "$nosport";
		sn.icon = Resources.PEOPLE_OFFICEWORKER;
		sn.setText(R.string.notify_sport);
		addNotification(sn);
		sn = new BuildingPropertyNotification(city, 9, 0.25f);
		sn.id = "$pollution";
		sn.icon = Resources.PEOPLE_RANGER;
		sn.setText(R.string.notify_pollution);
		addNotification(sn);
		sn = new BuildingPropertyNotification(city, 10, 0.25f);
		sn.id = "$noise";
		sn.icon = Resources.PEOPLE_RANGER;
		sn.setText(R.string.notify_noise);
		addNotification(sn);
		sn = new BuildingPropertyNotification(city, 11, 0.5f);
		sn.id = "$noclearwater";
		sn.icon = Resources.PEOPLE_RANGER;
		sn.setText(R.string.notify_water_waste);
		addNotification(sn);

		// Attributes
		AttributeFactory.prepare();
		for (Attribute attribute : AttributeFactory.attributes) {
			if (attribute.happiness && attribute.visible) {
				sn = new UnhappyNotification(attribute, city);
				addNotification(sn);
			}
		}

		// Others
		addNotification(new PowerNotification(city));
		addNotification(new WaterNotification(city));
		addNotification(new RequirementFulfilledNotification(city));
		addNotification(new LowBudgetNotification(city));

		// Zones needed
		addNotification(new ZoneNeededNotification(city, Zone.RESIDENTIAL, R.string.notify_noreszone, 50));
		addNotification(new ZoneNeededNotification(city, Zone.COMMCERCIAL, R.string.notify_nocomzone, 70));
		addNotification(new ZoneNeededNotification(city, Zone.INDUSTRIAL, R.string.notify_noindzone, 90));

		// Polluted water pump
		sn = new SimpleNotification(city);
		sn.icon = Resources.PEOPLE_MANAGER;
		sn.text = translator.translate(R.string.notify_pollutedwaterpump);
		sn.id = "$pollutedwaterpump";
		// The controller is looked up once here and captured, so on every poll the condition and
		// the provider read its current lastBuilding and lastValue. Example: with a building
		// recorded, lastValue 0.4 keeps the notification quiet, while 0.5 shows it.
		final PollutedWaterPumpController pollutedWaterPumpController = ((DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT]).buildingWorker.getController(PollutedWaterPumpController.class);
		sn.setCondition(new Condition(city) {
			@Override
			public boolean evaluate() {
				return pollutedWaterPumpController.lastBuilding != null && pollutedWaterPumpController.lastValue >= 0.5f;
			}
		});
		sn.locationBuildingProvider = new Getter() {
			@Override
			public Object get() {
				return pollutedWaterPumpController.lastBuilding;
			}
		};
		addNotification(sn);

		sn = new SimpleNotification(city);
		sn.icon = Resources.PEOPLE_TEACHER0;
		sn.text = translator.translate(R.string.notify_fullschool);
		sn.id = "$schooloverloaded";
		final FullSchoolController fullSchoolController = ((DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT]).buildingWorker.getController(FullSchoolController.class);
		sn.setCondition(new Condition(city) {
			@Override
			public boolean evaluate() {
				// Holds whenever the controller has recorded a building, and that same building is
				// the location shown.
				return fullSchoolController.lastBuilding != null;
			}
		});
		sn.locationBuildingProvider = new Getter() {
			@Override
			public Object get() {
				return fullSchoolController.lastBuilding;
			}
		};
		addNotification(sn);
		sn = new SimpleNotification(city);
		sn.icon = Resources.PEOPLE_MEDIC;
		sn.text = translator.translate(R.string.notify_fullhospital);
		sn.id = "$medicoverloaded";
		final FullHospitalController fullHospitalController = ((DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT]).buildingWorker.getController(FullHospitalController.class);
		sn.setCondition(new Condition(city) {
			@Override
			public boolean evaluate() {
				return fullHospitalController.lastBuilding != null;
			}
		});
		sn.locationBuildingProvider = new Getter() {
			@Override
			public Object get() {
				return fullHospitalController.lastBuilding;
			}
		};
		addNotification(sn);
		sn = new SimpleNotification(city);
		sn.icon = Resources.PEOPLE_GARBAGE_COLLECTOR;
		sn.text = translator.translate(R.string.notify_destroyedtiles);
		sn.id = "$desctroyedtile";
		sn.setCondition(new Condition(city) {
			@Override
			public boolean evaluate() {
				// The condition and the location provider run the same query, so the provider's
				// get(0) has an element whenever the condition held on the last check.
				return !city.buildings.getBuildingsOfType(BuildingType.DESTROYED).isEmpty();
			}
		});
		sn.locationBuildingProvider = new Getter() {
			@Override
			public Object get() {
				return city.buildings.getBuildingsOfType(BuildingType.DESTROYED).get(0);
			}
		};
		addNotification(sn);

		// Looked up by id once; the build action and the unlock check both use this draft.
		final BuildingDraft lowSchool = (BuildingDraft) Drafts.ALL.get("$school02");
		sn = new SimpleNotification(city) {
			@Override
			public List<NotificationAction> getActions() {
				// Adds a build button after the base actions, which applies the tool that
				// ToolResolver returns for this draft with -1.
				List<NotificationAction> actions = super.getActions();
				actions.add(new NotificationAction(Resources.ICON_BUILD, new Runnable() {
					@Override
					public void run() {
						city.applyComponent(new ToolResolver(city).resolve(lowSchool, -1));
					}
				}));
				return actions;
			}
		};
		sn.icon = Resources.PEOPLE_TEACHER0;
		sn.text = translator.translate(R.string.notify_loweducationneeded);
		sn.id = "$loweductionneeded";
		// The inner condition needs the draft unlocked and index 0 of the coverage calculator
		// providing zero. It is wrapped in DelayedConditionDecorator with 30L, so whether the
		// notification fires depends on the decorator's handling of that value, not only on the
		// current reading.
		sn.setCondition(new DelayedConditionDecorator(new Condition(city) {
			@Override
			public boolean evaluate() {
				DefaultManagement mngm = (DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT];
				if (!lowSchool.isUnlocked())
					return false;
				return mngm.coverageCalculator.getProvidedAmount(0) == 0;
			}
		}, 30L));
		addNotification(sn);

		final BuildingDraft highSchool = (BuildingDraft) Drafts.ALL.get("$school01");
		sn = new SimpleNotification(city) {
			@Override
			public List<NotificationAction> getActions() {
				List<NotificationAction> actions = super.getActions();
				actions.add(new NotificationAction(Resources.ICON_BUILD, new Runnable() {
					@Override
					public void run() {
						city.applyComponent(new ToolResolver(city).resolve(highSchool, -1));
					}
				}));
				return actions;
			}
		};
		sn.icon = Resources.PEOPLE_TEACHER1;
		sn.text = translator.translate(R.string.notify_higheducationneeded);
		sn.id = "$higheductionneeded";
		// Same as the low-education case, but with the other draft and index 1 of the coverage
		// calculator.
		sn.setCondition(new DelayedConditionDecorator(new Condition(city) {
			@Override
			public boolean evaluate() {
				DefaultManagement mngm = (DefaultManagement) city.components[CityComponent.TYPE_MANAGEMENT];
				if (!highSchool.isUnlocked())
					return false;
				return mngm.coverageCalculator.getProvidedAmount(1) == 0;
			}
		}, 30L));
		addNotification(sn);

		// One-element array so that the condition and the anonymous action can share a mutable
		// road. The condition overwrites it on every evaluation, null included, and the action
		// reads whatever the latest evaluation left there.
		final Road[] badRoad = new Road[1];
		sn = new SimpleNotification(city) {
			@Override
			public List<NotificationAction> getActions() {
				List<NotificationAction> actions = super.getActions();
				actions.add(new NotificationAction(Resources.ICON_LOCATE, new Runnable() {
					@Override
					public void run() {
						Road road = badRoad[0];
						// The view focuses only when a road was recorded, but the traffic marker
						// tool is applied in either case.
						if (road != null)
							city.focus(road.x, road.y, 2f);
						MarkTool tool = new MarkTool(new TrafficMarker());
						tool.setName(new StaticGetter<>(translator.translate(R.string.draft_marker_trafficmarker_title)));
						city.applyComponent(tool);
					}
				}));
				return actions;
			}
		};
		sn.icon = Resources.PEOPLE_MANAGER;
		sn.text = translator.translate(R.string.notify_badtraffic);
		sn.id = "$badtraffic";
		sn.setCondition(new Condition(city) {
			// This field initializer runs when the condition object is created, so the handler
			// lookup happens once, during buildOtherNotifications.
			CarTrafficHandler carTrafficHandler = ((DefaultTraffic) city.components[7]).getTrafficHandler(CarTrafficHandler.class);
			@Override
			public boolean evaluate() {
				Road road = carTrafficHandler.trafficAmountWorker.badRoad;
				badRoad[0] = road;
				// Example: a bad road with trafficAmount 0.95 shows the notification, while
				// exactly 0.9 does not, because the comparison is strict.
				return road != null && road.trafficAmount > 0.9f;
			}
		});
		addNotification(sn);
		
		// Bad attribute
		addNotification(new BadAttributeNotification(city));
	}

	@Override
	public void lock() {
		locked = true;
	}

	@Override
	public void nextDay() {
		poll();
	}

	@Override
	public void poll() {
		// Clean up: Clean from false conditions or wrongly hidden notifications
		while (!notificationQueue.isEmpty() &&
				(!notificationQueue.peek().checkCondition()
				|| hiddenNotifications.contains(notificationQueue.peek())
				|| (notificationQueue.peek().showOnlyOnce() && notificationQueue.peek().counter > 0)))
			notificationQueue.poll();

		// Add queue items
		if (notificationQueue.isEmpty()) {
			for (Notification n : notifications) {
				if (hiddenNotifications.contains(n)) {
					if (!n.checkCondition())
						hiddenNotifications.remove(n);
				} else if ((n.showOnlyOnce() && n.counter != 0) || !n.checkCondition())
					continue;
				else
					notificationQueue.add(n);
			}
		}

		// Notify the top queue item
		if (!notificationQueue.isEmpty() && !locked) {
			Notification n = notificationQueue.poll();
			for (NotificationListener l : listeners)
				l.onNotification(n);

			if (n.isCloseable())
				hiddenNotifications.add(n);
		}
	}

	@Override
	public void unlock() {
		locked = false;
	}
}
